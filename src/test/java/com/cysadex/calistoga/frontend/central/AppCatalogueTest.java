package com.cysadex.calistoga.frontend.central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrodor.client.R;
import com.cysadex.calistoga.launchers.web.WebPluginDatabase;
import com.cysadex.calistoga.service.registration.NumberType;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AppCatalogueTest {
    private static final String NUMBER = "+15551230001";
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("host suffix", server.getHostSuffix()).commit();
        RegistrationStore reg = new RegistrationStore(app);
        reg.storeCellularPhoneNumber(NUMBER);
        reg.setSecretId(server.register(NUMBER), NumberType.CELLULAR);
        server.addApp(new JSONObject().put("type", "sharedSession").put("id", 42).put("owner", "Ann")
                .put("name", "Cafe menu").put("status", "live").put("desc", "Order\r\nfrom the table")
                .put("icon_url", "http://" + server.getHostSuffix() + "/store/icon/42.png")
                .put("auth_msg", "Share the menu?").put("conf_msg", "Menu shared").put("url", "http://cafe.test/")
                .put("incl_numbers", true).put("incl_loc", false));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Lets background tasks run until the condition holds. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private boolean installed(String name) {
        WebPluginDatabase db = new WebPluginDatabase(app);
        try {
            return db.exists(name);
        } finally {
            db.close();
        }
    }

    @Test
    public void listsInstallsAndReportsAnApp() throws Exception {
        final AppListActivity list = Robolectric.buildActivity(AppListActivity.class).setup().get();
        final ListView listView = list.getListView();
        await(() -> listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Cafe menu", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.installed).getVisibility());

        shadowOf(listView).performItemClick(0);
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AppDetailActivity.class.getName(), open.intent.getComponent().getClassName());

        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, open.intent).setup().get();
        assertEquals("Order\nfrom the table", ((TextView) detail.findViewById(R.id.description)).getText().toString());
        detail.findViewById(R.id.install_button).performClick();
        // The web plugin row that the drawer turns into a button.
        assertTrue(installed("42"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.uninstall_button).getVisibility());

        detail.findViewById(R.id.report_button).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) report.findViewById(R.id.reason)).setText("It shows adverts only");
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> server.getAppReports().size() == 1);
        String sent = server.getAppReports().get(0);
        assertTrue(sent, sent.startsWith("42 ") && sent.contains("inappropriate=true"));

        // Back in the list, the result is passed on and the row is marked installed.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        await(() -> listView.getAdapter().getView(0, null, listView)
                .findViewById(R.id.installed).getVisibility() == View.VISIBLE);
    }

    @Test
    public void eachScreenshotGetsItsOwnSize() throws Exception {
        server.stop();
        App app2 = App.fromJson(new JSONObject("{type:sharedSession,id:7,owner:o,name:n,status:s,desc:d,"
                + "icon_url:'http://127.0.0.1:9/i',auth_msg:a,conf_msg:c,url:u,incl_numbers:false,incl_loc:false}"));
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(app, AppDetailActivity.class).putExtra("app", app2)).setup().get();
        ViewGroup container = (ViewGroup) detail.findViewById(R.id.screenshots);
        ImageTask wide = new ImageTask(new ImageLocation("w"));
        wide.setDrawable(new BitmapDrawable(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
        ImageTask tall = new ImageTask(new ImageLocation("t"));
        tall.setDrawable(new BitmapDrawable(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888)));
        new ScreenshotLoadTask(detail, detail.context, container).onProgressUpdate(new ImageTask[]{wide, tall});

        // Each image keeps its own width, and the row stays as wide as its content.
        assertEquals(16 * container.getChildAt(1).getLayoutParams().width,
                container.getChildAt(0).getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, container.getLayoutParams().width);
    }
}
