/*
 * Receives a result code and a promoter list, which may be null.
 */
package com.es.exchange.controller;

import java.util.List;

public interface LoadCallback {
	
	void onLoaded(int resCode, List promoters);

}
