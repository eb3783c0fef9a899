package com.cysadex.calistoga.frontend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cysadex.calistoga.frontend.activate.ActivateActivity;
import com.cysadex.calistoga.frontend.activate.InviteActivity;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.Utils;
import com.alrodor.client.R;

public class ContactsActivity extends Activity
{
    private static Utils logger = new Utils();
    
    private Context context;
    private RegistrationStore registrationManager;
    
    /**
     * Click handler for the Invite button next to the search box
     * @param button Unused
     */
    public void invitePressed(View button)
    {
        // The public void (View) signature is the one XML android:onClick handlers require.
        Intent intent = new Intent(context, InviteActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Logger.verbose("ContactsActivity", "Created ContactsActivity");
        super.onCreate(savedInstanceState);
        // Kept for the click handler. The title-bar request below must stay before setContentView,
        // or the platform throws.
        context = this;

        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set layout parameters        
        setContentView(R.layout.contacts);
                
        // For checking if the user is activated
        registrationManager = new RegistrationStore(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Ensure that this function is never resumed if the user is not activated
        if(!registrationManager.isCellularRegistered())
        {
            // This is checked on every resume, not only at creation, so any return to this screen
            // while unregistered sends the user to activation. finish is called before the
            // activation screen is started.
            finish();
            Intent intent = new Intent(context, ActivateActivity.class);
            context.startActivity(intent);
        }
    }
}
