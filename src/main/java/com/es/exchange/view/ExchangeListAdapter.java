/*
 * Binds AppInfo items to list rows. Each row gets an icon from the image cache or a background
 * thread, labels chosen from install state and actionModel, and optional price text. An optional
 * header view fills position 0; it is inflated once and reused. Row and button clicks go to
 * ItemRowClickListener and ItemButtonListener, which read context, config and clickListener back
 * from this adapter before calling ExchangeActions.handleItemClick. An ItemActionHandler, if set,
 * is told which action each bound row offers.
 */
package com.es.exchange.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.model.AppInfo;
import com.es.common.AppConstants;
import com.es.common.DeviceUtils;
import com.es.common.FormatUtils;
import com.es.common.ImageCache;
import com.es.common.ImageLoadThread;
import com.es.exchange.controller.ExchangeRequest;
import com.es.exchange.controller.ItemClickListener;
import com.es.view.resource.DrawableIds;
import com.es.view.resource.LayoutIds;
import com.es.view.resource.StringIds;
import com.es.view.resource.ViewIds;

import java.util.List;

public class ExchangeListAdapter extends ArrayAdapter
{
	Context context;
	private int itemLayoutId;
	private boolean hasHeader;
	private int displayMode;
	/**
	 * Header view inflated on the first request and returned on every later call.
	 */
	private View cachedView;
	/**
	 * When set, row clicks go here instead of to ExchangeActions; action button clicks ignore it.
	 */
	public ItemClickListener clickListener = null;
	/**
	 * Receives the row view and its ActionType on each bind; may be null.
	 */
	private ItemActionHandler itemListener = null;
	ExchangeRequest config;
	boolean loading = false;

	public ExchangeListAdapter(Context context, int textViewResourceId, List items, int itemLayoutId, boolean hasHeader,
			int displayMode, ExchangeRequest config)
	{
		super(context, textViewResourceId, items);
		this.context = context;
		this.itemLayoutId = itemLayoutId;
		this.hasHeader = hasHeader;
		this.displayMode = displayMode;
		this.config = config;
	}
	/**
	 * Maps displayMode to the value row clicks pass as actionSource: 9 and 7 give 2, 8 gives 1,
	 * anything else 3. For example, display mode 7 gives 2.
	 */
	private static int spanForMode(final int mode)
	{
		int span = 3;
		switch (mode)
		{
			case 9:
				span = 2;
				break;
			case 8:
				span = 1;
				break;
			case 7:
				span = 2;
				break;
		}
		return span;
	}

	/**
	 * Returns null when there is no header. Otherwise it inflates headerLayout once with no parent
	 * and caches it, so position 0 always shows the same view instance.
	 */
	public View createHeaderView()
	{
		View headerView = null;
		if (!this.hasHeader)
		{
			return null;
		}
		if (this.cachedView == null)
		{
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
			headerView = inflater.inflate(LayoutIds.headerLayout(this.context), null);
			this.cachedView = headerView;
		}
		return this.cachedView;
	}

	public void setItemListener(ItemActionHandler itemListener)
	{
		this.itemListener = itemListener;
	}

	@Override
	public long getItemId(int position)
	{
		AppInfo item = (AppInfo) getItem(position);
		// Uses AppInfo.getId() as the row id.
		return item.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder holder = null;
		View view = null;
		AppInfo item = null;
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
		if ((this.hasHeader) && (position == 0))
		{
			view = createHeaderView();
		}
		else
		{
			// A recycled view with no tag is treated as new. The header is never tagged, so it is
			// never reused as an item row.
			if ((convertView == null) || (convertView.getTag() == null))
			{
				view = inflater.inflate(this.itemLayoutId, parent, false);
				holder = new ItemViewHolder();
				holder.icon = ((ImageView) view.findViewById(ViewIds.icon(this.context)));
				holder.openType = ((TextView) view.findViewById(ViewIds.openType(this.context)));
				holder.subtitle = ((TextView) view.findViewById(ViewIds.subtitle(this.context)));
				holder.summary = ((TextView) view.findViewById(ViewIds.summary(this.context)));
				holder.price = ((TextView) view.findViewById(ViewIds.price(this.context)));
				holder.actionButton = ((Button) view.findViewById(ViewIds.actionButton(this.context)));
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (ItemViewHolder) view.getTag();
			}
			item = (AppInfo) getItem(position);

			// The placeholder is set first so a recycled row never shows the previous item's icon.
			// On a cache miss, an ImageLoadThread is started for iconUrl with this same ImageView.
			if (holder.icon != null)
			{
				holder.icon.setImageDrawable(this.context.getResources().getDrawable(
						DrawableIds.placeholder(this.context)));
				Drawable image = ImageCache.getCached(this.context, item.iconUrl);
				if (image != null)
				{
					holder.icon.setImageDrawable(image);
				}
				else
				{
					new ImageLoadThread(context, holder.icon, item.iconUrl, true).start();
				}
			}
			if (holder.openType != null)
			{
				// Label order: installed shows open, actionModel 2, 3 or 4 shows visit, anything
				// else shows download. A non-empty buttonText replaces the label unless the app is
				// installed. This label reads the stored item.installed flag, while the action
				// button below checks the device on every bind.
				if (item.installed)
				{
					holder.openType.setText(StringIds.open(this.context));
				}
				else if ((item.actionModel == 3) || (item.actionModel == 2) || (item.actionModel == 4))
				{
					holder.openType.setText(StringIds.visit(this.context));
				}
				else
				{
					holder.openType.setText(StringIds.download(this.context));
				}
				if ((!item.installed) && (item.buttonText != null) && (!item.buttonText.equals("")))
				{
					holder.openType.setText(item.buttonText);
				}
			}
			if (holder.subtitle != null)
			{
				holder.subtitle.setText(item.subtitle);
			}
			if (holder.summary != null)
			{
				holder.summary.setText(item.summary);
			}
			// With SHOW_PRICE off, the price view is set to GONE and takes no space in the row.
			if (AppConstants.SHOW_PRICE)
			{
				if (holder.price != null)
					holder.price.setText(FormatUtils.formatPrice(this.context, item.price));
			}
			else
			{
				if (holder.price != null)
				{
					holder.price.setVisibility(View.GONE);
				}
			}
			if (holder.actionButton != null && holder.summary != null)
			{
				holder.summary.setText(item.summary);
			}
			// Both listeners capture this item and position, so each bind gives a recycled row
			// fresh listeners.
			ItemButtonListener buttonListener = new ItemButtonListener(this, item, position);
			if (holder.actionButton != null)
			{
				// Installed apps get OPEN. Models 2, 3 and 4 get PHONE for a telephone URL and
				// BROWSE otherwise. Everything else gets DOWNLOAD. itemListener receives the whole
				// row view, not just the button.
				if (DeviceUtils.isInstalled(item.packageName, this.context))
				{
					holder.actionButton.setText(StringIds.open(context));
					if (itemListener != null)
					{
						itemListener.handle(view, ActionType.OPEN);
					}
				}
				else if ((item.actionModel == 3) || (item.actionModel == 2) || (item.actionModel == 4))
				{
					holder.actionButton.setText(StringIds.visit(this.context));
					Uri uri = Uri.parse(item.url);
					String scheme = uri.getScheme();
					if ((scheme != null) && (scheme.equalsIgnoreCase("telephone")))
					{
						if (itemListener != null)
						{
							itemListener.handle(view, ActionType.PHONE);
						}
					}
					else
					{
						if (itemListener != null)
						{
							itemListener.handle(view, ActionType.BROWSE);
						}
					}
				}
				else
				{
					holder.actionButton.setText(StringIds.download(this.context));
					if (itemListener != null)
					{
						itemListener.handle(view, ActionType.DOWNLOAD);
					}
				}
				holder.actionButton.setOnClickListener(buttonListener);
			}
			// Row clicks pass the spanForMode value as actionSource, while button clicks pass the
			// row position instead.
			int span = spanForMode(this.displayMode);
			view.setOnClickListener(new ItemRowClickListener(this, item, position, span));
		}
		return view;
	}
}
