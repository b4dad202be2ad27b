/*
 * Keeps a row's child views so a recycled row skips findViewById; any field is null if the layout
 * lacks that view.
 */
package com.es.exchange.view;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder
{
	ImageView icon;
	TextView openType;
	TextView subtitle;
	TextView summary;
	TextView price;
	Button actionButton;
}
