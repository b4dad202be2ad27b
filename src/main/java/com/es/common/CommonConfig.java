package com.es.common;

public class CommonConfig {

	/** The library's log switch. */
	public static boolean enabled = true;
}
