/*
 * Reports an outcome: a data map on success or an integer code on failure.
 */
package com.es.exchange.controller;

import java.util.Map;

public interface ReportListener {

	void onSuccess(Map data);
	
	void onFailure(int code);
}
