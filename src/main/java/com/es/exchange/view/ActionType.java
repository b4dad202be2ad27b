/*
 * The four actions an item's button can show; ActionDispatcher maps each to a drawable.
 */
package com.es.exchange.view;

public enum ActionType {
	OPEN, DOWNLOAD, BROWSE, PHONE
}
