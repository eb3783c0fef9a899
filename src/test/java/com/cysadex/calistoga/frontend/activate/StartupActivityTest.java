package com.cysadex.calistoga.frontend.activate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.alrodor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The user guide: its pages, their breadcrumb titles and the links it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void guidePagesNavigateAndOpenTheirLinks() {
        StartupActivity guide = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.startup_contents_page).getVisibility());
        assertEquals(guide.getString(R.string.startup_voice_data_message, guide.getString(R.string.startup_gsm)),
                ((TextView) guide.findViewById(R.id.startup_voice_data_message)).getText().toString());

        guide.onAboutClick(null);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.startup_about_page).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.startup_contents_page).getVisibility());
        assertEquals(guide.getString(R.string.startup_contents_text) + " \u00BB "
                + guide.getString(R.string.startup_about_text), guide.getTitle().toString());

        guide.onBackPressed();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.startup_contents_page).getVisibility());
        assertEquals(guide.getString(R.string.startup_contents_text), guide.getTitle().toString());

        guide.onFaqsClick(null);
        Intent faqs = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faqs.getAction());
        assertEquals(Uri.parse(guide.getString(R.string.BRAND_FAQS_PAGE_URL)), faqs.getData());
    }

    @Test
    public void showMeOpensTheDrawerOnItsPage() {
        StartupActivity guide = Robolectric.buildActivity(StartupActivity.class).setup().get();
        guide.onDrawerClick(null);
        guide.showMePressed(null);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.drawer).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.startup_drawer_page).getVisibility());
        assertEquals(guide.getString(R.string.startup_drawer_message),
                ((TextView) guide.findViewById(R.id.startup_drawer_message)).getText().toString());
    }
}
