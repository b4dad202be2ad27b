/*
 * Dialog button listener that cancels the DialogInterface passed to onClick, so the dialog closes
 * through its cancel path.
 */
package com.es.exchange.view;

import android.content.DialogInterface;

class CancelClickListener
	implements DialogInterface.OnClickListener
{
	final ExchangeDialog dialog;

	CancelClickListener(ExchangeDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int i)
	{
		dialog.cancel();
	}
}
