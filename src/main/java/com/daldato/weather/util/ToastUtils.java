/*
 * Shows one custom toast at a time. It cancels the previous toast, inflates R.layout.common_toast,
 * puts the string resource into its android.R.id.message view and shows it. The static field keeps
 * the last toast so the next call can cancel it.
 */
package com.daldato.weather.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.daldato.weather.R;

public class ToastUtils {
    private static Toast toast = null;

    public static void showToast(Context context, int resId, int duration) {
        // Defaults to bottom gravity with zero offsets.
        showToast(context, resId, duration, Gravity.BOTTOM, 0, 0);
    }

    public static void showToast(Context context, int resId, int duration, int gravity, int xOffset,
            int yOffset) {
        if (toast != null) {
            toast.cancel();
        }
        // The application context is used for the toast, so it does not hold a reference to an
        // Activity.
        context = context.getApplicationContext();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.common_toast, null);
        ((TextView) layout.findViewById(android.R.id.message)).setText(resId);
        toast = new Toast(context);
        toast.setView(layout);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.setDuration(duration);
        toast.show();
    }
}
