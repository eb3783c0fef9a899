package com.cysadex.calistoga.frontend.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alrodor.client.R;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The drawer widget: a tap on the handle animates it open and closed, the close button on the handle
 * reports an exit, and the buttons are laid out six to a page with a page indicator.
 */
@RunWith(RobolectricTestRunner.class)
public class CalistogaDrawerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();

    private CalistogaDrawer drawer() {
        View root = LayoutInflater.from(app).inflate(R.layout.main, null);
        CalistogaDrawer drawer = (CalistogaDrawer) root.findViewById(R.id.drawer);
        drawer.setUseGlass(false);
        // A small close button in the handle's corner leaves the rest of the handle to tap.
        drawer.setOnDrawerOpenListener(() -> events.add("open"));
        drawer.setOnDrawerCloseListener(() -> events.add("closed"));
        drawer.setOnDrawerExitListener(() -> events.add("exit"));
        drawer.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 480, 200);
        return drawer;
    }

    private void touch(CalistogaDrawer drawer, int action, View handle, int dx, int dy) {
        long now = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(now, now, action, handle.getLeft() + dx, handle.getTop() + dy, 0));
    }

    @Test
    public void tappingTheHandleAnimatesTheDrawerOpenAndClosed() {
        CalistogaDrawer drawer = drawer();
        View handle = drawer.findViewById(R.id.handle);
        assertFalse(drawer.isOpen());

        touch(drawer, MotionEvent.ACTION_DOWN, handle, 20, 20);
        touch(drawer, MotionEvent.ACTION_UP, handle, 20, 20);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(drawer.isOpen());
        assertEquals(0, handle.getLeft());
        assertEquals("[open]", events.toString());

        touch(drawer, MotionEvent.ACTION_DOWN, handle, 20, 20);
        touch(drawer, MotionEvent.ACTION_UP, handle, 20, 20);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(drawer.isOpen());
        assertEquals("[open, closed]", events.toString());

        touch(drawer, MotionEvent.ACTION_DOWN, handle, 2, 2);
        assertEquals("[open, closed, exit]", events.toString());
    }

    @Test
    public void buttonsArePagedSixToAPageWithAnIndicator() {
        GalleryAdapter adapter = new GalleryAdapter(app);
        for (int i = 0; i < 7; i++) {
            adapter.addButton(i == 3 ? new BlankButton(app) : new CalistogaButton(app, R.drawable.map));
        }
        assertEquals(2, adapter.getCount());
        assertEquals(6, ((CalistogaGridView) adapter.getView(0, null, null)).getAdapter().getCount());
        assertEquals(1, ((CalistogaGridView) adapter.getView(1, null, null)).getAdapter().getCount());

        PageIndicator indicator = (PageIndicator) drawer().findViewById(R.id.page_indicator);
        indicator.setPageCount(adapter.getCount());
        indicator.gotoPage(1);
        assertFalse(indicator.getChildAt(0).isSelected());
        assertTrue(indicator.getChildAt(1).isSelected());
    }
}
