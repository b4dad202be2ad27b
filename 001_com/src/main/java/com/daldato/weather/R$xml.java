package com.daldato.weather;

public final class R$xml {
	public R$xml() {
	}
}
