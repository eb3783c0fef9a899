package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MessageServiceQuery;
import com.alrodor.client.R;

/**
 * An error activity that is shown when other installs of the app are
 * detected on the same device, listing them.
 */
public class MultipleInstallActivity extends Activity
{
	/**
	 * Called when the activity is first created.  
	 * @param savedInstanceState If the activity is being re-initialized after 
	 * previously being shut down then this Bundle contains the data it 
	 * most recently supplied in onSaveInstanceState(Bundle). 
	 * Note: Otherwise it is null.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.verbose(TAG, "Created MultipleInstallActivity error");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multiple_install);
    
        // This is the same query MainActivity uses, and it lists the labels of every install
        // found.
        MessageServiceQuery q = new MessageServiceQuery(this);
        TextView labels = (TextView) findViewById(R.id.package_list);
        labels.setText(q.getServiceLabels());
    }

    /**
     * Must stay public and take a single View if wired through android:onClick.
     */
    public void onQuitPressed(View v)
    {
        finish();
    }
    
    private static final String TAG = "MultipleInstallActivity";
}
