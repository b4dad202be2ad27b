/*
 * Shows the pending update described by UpdateChecker's static fields and lets the user download
 * it or dismiss it, with an option to stop being asked about this version. Launch extras decide
 * which statistic is recorded and whether the no-ask-again box can appear. UpdateChecker's
 * priority hides the direct-download button when it is non-zero and blocks the back key when it is
 * 2. Listeners built with this activity call back into its package-private methods. Result codes 1
 * and 2 in onActivityResult match those set by MarketDownloadAskActivity and lead to a download or
 * a market launch.
 */
package com.daldato.dxlauncher.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldato.appupdate.MarketApp;
import com.daldato.appupdate.UpdateManager;
import com.daldato.weather.R;
import com.daldato.weather.stat.StatReporter;
import com.daldato.weather.util.PrefsUtils;
import com.external.update.sdk.UpdateAgent;

import java.util.List;

/**
 * 提示用户可更新的新版本
 */
public class DownloadAskActivity extends Activity {
    /**
     * Wait dialog shown while the update agent checks; onPause dismisses it if it is still
     * showing.
     */
    ProgressDialog progressDialog;
    View mainView;
    private CheckBox noAskAgainBox;
    private AlertDialog confirmDialog;
    /**
     * Set once either dialog has been shown; onResume then uses it to close the activity after the
     * dialog is gone.
     */
    boolean dialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_ask);
        mainView = findViewById(R.id.layout_main);

        // 记录启动来源等信息
        boolean hideNoAskButton = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Each launch source records its own statistic: notification, menu, or neither.
            boolean fromNotification = intent.getBooleanExtra("activity_start_from_notification", false);

            if (fromNotification) {
                UpdateManager.getInstance(this).recordStat("dl-stu");
                // finish() only schedules closing, so the rest of onCreate still runs and builds
                // the views.
                if (UpdateChecker.isUpdateSuppressed()) {
                    finish();
                }
            } else {
                // Menu launches keep the no-ask-again box hidden.
                hideNoAskButton = intent.getBooleanExtra("activity_start_from_menu", false);
                if (hideNoAskButton) {
                    UpdateManager.getInstance(this).recordStat("dl-ck");
                } else {
                    UpdateManager.getInstance(this).recordStat("dl-sta");
                }
            }
        }

        // 设置文字信息
        String appName = getString(R.string.app_name);
        TextView notice = (TextView) findViewById(R.id.app_update);
        notice.setText(R.string.update_ask_title);

        // 设置文字信息
        // 更新描述
        String detailFmt = getString(R.string.update_detail_format, appName,
                UpdateChecker.versionName, UpdateChecker.apkSize);
        TextView detail = (TextView) findViewById(R.id.app_update_detail);
        // The detail text is the formatted app name, version name and size, followed by
        // UpdateChecker's description on a new line.
        detail.setText(detailFmt + "\n" + UpdateChecker.description);

        // 设置按钮
        Button marketButton = (Button) findViewById(R.id.notice_ask_later);
        marketButton.setOnClickListener(new DownloadClickListener(this));
        Button downloadButton = (Button) findViewById(R.id.notice_start_download);
        // Any non-zero priority removes the direct download button, leaving only the other button.
        if (UpdateChecker.priority != 0) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setOnClickListener(new StartDownloadClickListener(this));
        }

        noAskAgainBox = (CheckBox) findViewById(R.id.downlod_ask_no_again);
        // The box is made visible only for launches not from the menu with priority 0;
        // saveNoAskAndFinish ignores it while it is hidden.
        if (!hideNoAskButton && UpdateChecker.priority == 0) {
            noAskAgainBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 reports a smart-update statistic and starts the agent check; result 2 clears
        // suppression and opens a market; any other result, including a cancelled child returning
        // 0, just closes.
        if (resultCode == 1) {
            StatReporter.reportSmartUpdate(getApplicationContext());
            startDownload();

        } else if (resultCode == 2) {
            // 清除不再提醒标志
            UpdateChecker.setUpdateSuppressed(false);
            openMarketOrFallback();
        } else {
            finish();
        }
    }

    /**
     * 打开第一个可用的应用商店，如果没有可用的应用商店，则交给UpdateChecker处理
     */
    final void openMarketOrFallback() {
        List<MarketApp> markets = UpdateManager.getInstance(this).getMarkets();
        PackageManager pm = getPackageManager();
        boolean started = false;
        for (MarketApp application : markets) {
            // A market counts as usable only if at least one installed activity resolves its
            // intent; the first usable one in list order is started and the loop stops.
            List<ResolveInfo> activities = pm.queryIntentActivities(application.intent, 0);
            if (!activities.isEmpty()) {
                UpdateManager.getInstance(this).recordStat("cm");
                startActivity(application.intent);
                started = true;
                break;
            }
        }
        // With no usable market the update notification is shown again instead; the activity
        // closes either way.
        if (!started) {
            // 没有可用的应用市场
            UpdateChecker.showUpdateNotification(this);
        }
        finish();
    }

    /**
     * 保存记录，finish一步完成
     */
    final void saveNoAskAndFinish() {
        // A hidden box never counts as checked, so launches where it is hidden always save false.
        boolean noAskAgain = noAskAgainBox.getVisibility() == View.VISIBLE && noAskAgainBox.isChecked();
        // The flag is saved together with the current version code, which ties the choice to that
        // version.
        saveNoAskAgain(getApplicationContext(), noAskAgain, UpdateChecker.versionCode);
        finish();
    }

    private static void saveNoAskAgain(Context ctx, boolean noAskAgain, int version) {
        PrefsUtils.putBoolean("update_is_no_ask_again", noAskAgain);
        PrefsUtils.putInt("update_no_ask_again_version", version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once dialogShown is set, resuming while confirmDialog is absent or no longer showing
        // finishes the activity.
        if ((confirmDialog == null || !confirmDialog.isShowing()) && dialogShown) {
            // dialog已弹出过，但已经关闭，在此代表用户选择了否，关闭此activity
            finish();
        }
        // The flag is true only between onResume and onPause of this screen.
        UpdateChecker.isAskPending = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        UpdateChecker.isAskPending = false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Priority 2 ignores the back key entirely; otherwise back closes the screen and the
        // no-ask choice is saved.
        if (UpdateChecker.priority != 2) {
            super.onBackPressed();
            saveNoAskAndFinish();
        }
    }

    /**
     * 开始下载升级文件
     */
    private void startDownload() {
        // Shown before the asynchronous check starts, so the user sees that something is in
        // progress.
        progressDialog = new ProgressDialog(DownloadAskActivity.this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        // The channel is reset to null before each check; the outcome goes to a
        // DownloadResultListener holding this activity.
        UpdateAgent.getInstance().setChannel(getApplicationContext(), null);

        UpdateAgent.getInstance().checkUpdate(getApplicationContext(), new DownloadResultListener(this));
    }

    /**
     * Error dialogs close through AskCloseClickListener or AskCancelListener and set dialogShown,
     * but they are not stored in confirmDialog.
     */
    final void showErrorDialog(Context context, String label) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setInverseBackgroundForced(true)
                .setTitle(getString(R.string.update_ask_title))
                .setMessage(label)
                .setPositiveButton(getString(R.string.ok), new AskCloseClickListener(this))
                .setOnCancelListener(new AskCancelListener(this)).create();
        dialog.show();
        dialogShown = true;
    }

    final void showConfirmDialog(Context context, String label) {
        // Stored so onResume can tell whether it is still showing; the positive button stops the
        // download, while the negative button and cancel go to the exit listeners.
        confirmDialog = new AlertDialog.Builder(context)
                .setInverseBackgroundForced(true)
                .setTitle(getString(R.string.update_ask_title))
                .setMessage(label)
                .setPositiveButton(getString(R.string.stop_download), new StopDownloadClickListener(this))
                .setNegativeButton(getString(R.string.cancel), new ExitOnClickListener(this))
                .setOnCancelListener(new ExitOnCancelListener(this)).create();
        confirmDialog.show();
        dialogShown = true;
    }
}
