package com.daldato.weather;

public final class R$attr {
	public R$attr() {
	}
}
