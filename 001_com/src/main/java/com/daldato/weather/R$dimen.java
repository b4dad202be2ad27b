package com.daldato.weather;

public final class R$dimen {
	public R$dimen() {
	}
}
