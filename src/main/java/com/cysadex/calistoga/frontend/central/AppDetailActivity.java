package com.cysadex.calistoga.frontend.central;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysadex.calistoga.analytics.AnalysedActivity;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Details of one catalogue app (intent extra "app"): its description and screenshots, install or
 * uninstall, and a report of inappropriate content. The result is RESULT_OK once an install or
 * uninstall was started.
 */
public class AppDetailActivity extends AnalysedActivity {
    /** Screenshots, filled in by ScreenshotLoadTask and kept across restarts. */
    ImageLocation[] locations;
    CentralContext context;
    private App app;
    private PackageChangeReceiver packageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = new CentralContext(this);
        app = (App) getIntent().getSerializableExtra("app");
        setContentView(R.layout.central_app_detail);
        ((TextView) findViewById(R.id.app_name)).setText(app.name);
        ((TextView) findViewById(R.id.author)).setText(app.owner);
        ((TextView) findViewById(R.id.description)).setText(app.description);
        ((ImageView) findViewById(R.id.app_icon)).setImageURI(IconFiles.iconUri(app.id, this));

        Parcelable[] saved = savedInstanceState == null ? null
                : savedInstanceState.getParcelableArray("locations");
        String[] screenshots = app.getScreenshotUrls();
        String[] thumbnails = app.getThumbnailUrls();
        locations = new ImageLocation[screenshots.length];
        for (int i = 0; i < locations.length; i++) {
            if (saved != null && i < saved.length) {
                locations[i] = (ImageLocation) saved[i];
            } else {
                locations[i] = new ThumbedImageLocation(screenshots[i],
                        i < thumbnails.length ? thumbnails[i] : screenshots[i]);
            }
        }
        new ScreenshotLoadTask(this, context, (ViewGroup) findViewById(R.id.screenshots))
                .execute((Object[]) locations);

        packageReceiver = new PackageChangeReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
        refreshUi();
    }

    /**
     * Shows install or uninstall as the app is missing or present.
     */
    final void refreshUi() {
        boolean installed = app.isInstalled(context);
        findViewById(R.id.install_button).setVisibility(installed ? View.GONE : View.VISIBLE);
        findViewById(R.id.uninstall_button).setVisibility(installed ? View.VISIBLE : View.GONE);
    }

    public void onInstallClicked(View v) {
        onInstallResult(app.openMarket(context));
    }

    public void onUninstallClicked(View v) {
        onInstallResult(app.uninstall(context));
    }

    public void onReportClicked(View v) {
        showDialog(1);
    }

    private void onInstallResult(InstallResult result) {
        Logger.info("AppDetailActivity", "Result for " + app.name + ": " + result);
        if (result == InstallResult.FAILED) {
            showDialog(0);
            return;
        }
        setResult(Activity.RESULT_OK);
        refreshUi();
    }

    /**
     * Dialog 0 reports a failed install and closes the screen; 1 reports the app.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case 0:
            return new AlertDialog.Builder(this)
                    .setTitle(app.name)
                    .setMessage(R.string.app_detail_install_failed)
                    .setPositiveButton(android.R.string.ok, new AppDetailDismissListener(this))
                    .setOnCancelListener(new AppDetailCancelListener(this))
                    .create();
        case 1:
            // The report names the app by its id, as the installed button does.
            return ReportDialogs.createReportDialog(String.valueOf(app.id), app.name, context);
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArray("locations", locations);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }
}
