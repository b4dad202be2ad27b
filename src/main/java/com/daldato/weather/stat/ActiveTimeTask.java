/*
 * Runnable that stores the current wall-clock time under "last_ative_time" in the app's private
 * preferences named after the package.
 */
package com.daldato.weather.stat;

import android.content.Context;
import android.content.SharedPreferences;

final class ActiveTimeTask implements Runnable {

    ActiveTimeTask(Context context) {
        this.context = context;
    }

    final Context context;

    @Override
    public void run() {
        final SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_ative_time", System.currentTimeMillis());
        // commit writes synchronously, and callers run this task on its own thread.
        editor.commit();
    }
    
}
