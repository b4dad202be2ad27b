/*
 * Forwards a report's outcome to each listener in the static ReportThread.listeners collection,
 * doing nothing when that collection is null or empty.
 */
package com.es.exchange.controller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class ReportDispatcher implements ReportListener
{
	final ReportThread thread;

	ReportDispatcher(ReportThread thread)
	{
		this.thread = thread;
	}

	@Override
	public void onFailure(int code)
	{
		if ((ReportThread.listeners != null) && (ReportThread.listeners.size() > 0))
		{
			Iterator iterator = ReportThread.listeners.iterator();
	        while ( iterator.hasNext() )
	        {
	          ReportListener l = (ReportListener)iterator.next();
	          l.onFailure(code);
	        }
		}
	}

	/**
	 * Only action_type and promoter are copied into a new map, so listeners see no other result
	 * keys, and promoter arrives as its toString() text. A null results map still notifies
	 * listeners, with an empty map.
	 */
	@Override
	public void onSuccess(Map results)
	{
		if ((ReportThread.listeners != null) && (ReportThread.listeners.size() > 0))
		{
			Map data = new HashMap();
			if (results != null)
			{
				if (results.containsKey("action_type"))
				{
					// action_type must be stored as an Integer, or this cast throws
					// ClassCastException.
					data.put("action_type", ((Integer) results.get("action_type")).intValue());
				}
				if (results.containsKey("promoter"))
				{
					data.put("promoter", results.get("promoter").toString());
				}
			}
			Iterator iterator = ReportThread.listeners.iterator();
			while (iterator.hasNext())
			{
				ReportListener l = (ReportListener) iterator.next();
				l.onSuccess(data);
			}
		}
	}
}
