package com.daldato.weather;

public final class R$color {
	public R$color() {

	}
}
