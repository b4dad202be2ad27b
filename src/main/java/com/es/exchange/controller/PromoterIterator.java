/*
 * Iterator over a promoter list that returns null instead of throwing when it runs out, and treats
 * a null list as empty.
 */
package com.es.exchange.controller;

import com.es.model.AppInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class PromoterIterator implements Iterator {
	private ArrayList list;

	/**
	 * Starts at 0 and always points at the element the next call to next() returns.
	 */
	private int cursor;

	public PromoterIterator(ArrayList list) {
		this.list = list;
	}

	public int size() {
		return list == null ? 0 : list.size();
	}

	public AppInfo nextPromoter() {
		return (AppInfo) next();
	}

	@Override
	public boolean hasNext() {
		if (list == null) {
			return false;
		}
		if (cursor >= size() || cursor < 0) {
			return false;
		}
		return true;
	}

	@Override
	public Object next() {
		if (hasNext()) {
			return list.get(cursor++);
		} else {
			return null;
		}
	}

	@Override
	public void remove() {
		// Deletes the element last returned and steps the cursor back so the following element is
		// not skipped. Before any next() call it does nothing.
		if (cursor > 0 && cursor <= size()) {
			list.remove(--cursor);
		}
	}

}
