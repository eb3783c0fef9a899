package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.widget.TextView;

import com.alrodor.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The several-installs screen lists the label of every install and quits.
 */
@RunWith(RobolectricTestRunner.class)
public class MultipleInstallActivityTest {

    @Test
    public void listsEveryInstallAndQuits() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ServiceInfo other = new ServiceInfo();
        other.packageName = "com.example.other";
        other.name = "com.example.other.NetService";
        other.nonLocalizedLabel = "Other copy";
        shadowOf(pm).addOrUpdateService(other);
        shadowOf(pm).addIntentFilterForService(new ComponentName(other.packageName, other.name),
                new IntentFilter("com.alrodor.SEND_MSG"));

        MultipleInstallActivity activity = Robolectric.buildActivity(MultipleInstallActivity.class)
                .setup().get();
        String labels = ((TextView) activity.findViewById(R.id.package_list)).getText().toString();
        assertTrue(labels, labels.contains("Other copy\n"));

        activity.onQuitPressed(null);
        assertTrue(activity.isFinishing());
    }
}
