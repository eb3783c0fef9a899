package com.cysadex.calistoga.frontend.central;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.cysadex.calistoga.analytics.AnalysedListActivity;
import com.cysadex.calistoga.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The app catalogue: lists the apps the store offers, with an installed flag on each row.
 * Tapping a row opens AppDetailActivity. The result is RESULT_OK once an app was installed or
 * removed there, so the caller reloads its buttons.
 */
public class AppListActivity extends AnalysedListActivity implements ResultListener {
    /** Index of the installed flag, the slot AppListRefreshTask appends after App's columns. */
    static final int INSTALLED_COLUMN = App.columnNames.length;

    /** App's columns followed by the installed flag. */
    static final String[] columnNames = new String[INSTALLED_COLUMN + 1];
    static {
        System.arraycopy(App.columnNames, 0, columnNames, 0, INSTALLED_COLUMN);
        columnNames[INSTALLED_COLUMN] = "installed";
    }

    /** Apps by id, filled on the background thread as the task loads them. */
    private final Map<Long, App> apps = Collections.synchronizedMap(new HashMap<Long, App>());
    private CentralContext context;
    private AppListAdapter adapter;
    private AppListRefreshTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        context = new CentralContext(this);
        adapter = new AppListAdapter(this, this, null);
        setListAdapter(adapter);
        refresh(false);
    }

    /**
     * Loads the list in the background; without force the cached list is used when there is one.
     */
    private void refresh(boolean force) {
        setProgressBarIndeterminateVisibility(true);
        task = new AppListRefreshTask(this, context);
        task.execute(new Boolean[]{force});
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item id is the row's _id, the app id.
        App app = apps.get(id);
        if (app == null) {
            return;
        }
        Logger.verbose("AppListActivity", "Opening details of " + app);
        startActivityForResult(new Intent(this, AppDetailActivity.class).putExtra("app", app), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // An app was installed or removed: pass that on and rebuild the installed flags.
            setResult(Activity.RESULT_OK);
            refresh(false);
        }
    }

    public void onAppLoaded(App app) {
        apps.put(app.id, app);
    }

    /**
     * Called after a failed fetch; the list keeps what it shows.
     */
    public void onComplete() {
        setProgressBarIndeterminateVisibility(false);
    }

    public void onCursor(MatrixCursor cursor) {
        setProgressBarIndeterminateVisibility(false);
        adapter.changeCursor(cursor);
    }

    @Override
    protected void onDestroy() {
        task.cancel(false);
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
