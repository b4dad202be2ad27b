package com.daldato.weather;

public final class R$raw {
	public R$raw() {
	}
}
