/*
 * Shows one app's developer, name, optional size, scrollable description and icon. The confirm
 * button is wired to ReportClickListener and the cancel button to DownloadCancelListener. mode is
 * kept for getSpanCount and for the confirm report.
 */
package com.es.exchange.view;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.es.common.AppConstants;
import com.es.common.FormatUtils;
import com.es.common.ImageLoadThread;
import com.es.exchange.controller.ExchangeRequest;
import com.es.model.AppInfo;
import com.es.view.resource.LayoutIds;
import com.es.view.resource.ViewIds;

public class ReportDialog extends Dialog {
	
	Context context;
	int mode;
	
	/**
	 * The caller picks the theme; pageIndex and req are only passed on to the confirm listener.
	 */
	public ReportDialog(Context context, AppInfo app, int mode, int pageIndex, ExchangeRequest req, int theme) {
		super(context, theme);
		this.context = context;
		this.mode = mode;
		
		this.setContentView(LayoutIds.reportDialog(context));
		
		TextView tv = (TextView) findViewById(ViewIds.developerText(this.context));
		// Fixed labels go before the developer and name. The size line is hidden entirely unless
		// AppConstants.showSize is set.
		tv.setText(" 开发:" + app.developer);
		
		tv = (TextView) findViewById(ViewIds.nameText(this.context));
        tv.setText(" 名称:" + app.name);
        
        tv = (TextView) findViewById(ViewIds.sizeText(this.context));
        if(AppConstants.showSize) {    
        	tv.setText(FormatUtils.formatCount(this.context, app.size));
        } else {
        	tv.setVisibility(View.GONE);
        }
        
        tv = (TextView) findViewById(ViewIds.descriptionText(this.context));
        tv.setText(app.description);
        // Scrolling movement lets a long description scroll inside its text view.
        tv.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        ImageView iv = (ImageView) findViewById(ViewIds.iconImage(this.context));
        // The icon view is filled by an ImageLoadThread started with the view and the icon URL.
        new ImageLoadThread(this.context, iv, app.iconUrl).start();
        
        Button downloadButton = (Button) findViewById(ViewIds.confirmButton(this.context));
        downloadButton.setOnClickListener(new ReportClickListener(this, app, pageIndex, req, mode));
        
        Button cancelButton = (Button) findViewById(ViewIds.cancelButton(this.context));
        cancelButton.setOnClickListener(new DownloadCancelListener(this));

	}
	
    /**
     * Returns 3 for modes 4, 5 and 7 and 2 for every other mode; for example, mode 7 gives 3 and
     * mode 1 gives 2. The value becomes the click report's column count.
     */
    int getSpanCount(Context context) {
    	int count = 2;
    	switch(this.mode) {
    	case 4:
    	case 5:
    	case 7:
    		count = 3;
    		break;
    		default:
    			count = 2;
    	}
    	return count;
    }

}
