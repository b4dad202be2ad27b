/*
 * Holds two private static settings: a flag that defaults to true and a width that defaults to
 * 800.
 */
package com.es.exchange.view;

public class AppConfig {
	private static boolean enabled = true;
	private static int maxWidth = 800;
}
