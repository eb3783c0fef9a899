package com.cysadex.calistoga.frontend.dialog;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.cysadex.calistoga.frontend.DrawerHost;
import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.frontend.drawer.WindowResizer;
import com.cysadex.calistoga.launchers.AbstractLauncher;

import java.util.ArrayList;
import java.util.List;

/** A drawer host that is not an Activity (as PopupService is), recording what the launchers ask of it. */
final class TestHost extends ContextWrapper implements DrawerHost {
    final List<String> calls = new ArrayList<String>();

    TestHost(Context base) {
        super(base);
    }

    /** A launcher of this host that starts nothing itself. */
    AbstractLauncher launcher() {
        return new AbstractLauncher(new FrontendContext(this), "test", "Test", "text/plain",
                new BitmapDrawable(getResources(), android.graphics.Bitmap.createBitmap(4, 4,
                        android.graphics.Bitmap.Config.ARGB_8888)), null, new Intent(), -1, 0) {
            @Override protected void doConfirm() { calls.add("doConfirm"); }
            @Override protected void connectAndStart() { calls.add("connectAndStart"); }
            @Override protected boolean canConnectDirectly() { return true; }
            @Override protected void launchDirect() { calls.add("launchDirect"); }
        };
    }

    public WindowResizer getDrawer() { return null; }
    public void startActivityForResult(Intent intent, int i) { calls.add("startActivityForResult"); }
    public void showSettings() { calls.add("showSettings"); }
    public void openDrawer() { calls.add("openDrawer"); }
    public void closeDrawer() { calls.add("closeDrawer"); }
    public void setActivityName(String name) { calls.add("setActivityName " + name); }
    public void showLocation() { calls.add("showLocation"); }
}
