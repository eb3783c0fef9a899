/*
 * Shows the image at the intent's data URI, handing that URI to an ImageLoadTask for loading.
 * While alive it binds to the com.alrodor.QUERY_SERVICE service in its own package and unbinds in
 * onDestroy, where the bitmap is also detached and recycled. A new intent replaces the current one
 * and reloads the image. The options menu gives a speaker menu helper the first chance at each
 * item; sharing and the doodle editor are handled here. The doodle editor is offered only when a
 * doodle launcher is set.
 */
package com.cysadex.calistoga.frontend;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.cysadex.calistoga.frontend.doodle.DoodleFileHelper;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * ImageViewer
 * 
 * This activity displays the image given by the intent's data URI, and allows it to be shared or
 * opened in the doodle editor.
 * 
 * The image is loaded asynchronously.
 */
public class ImageViewer extends AutoCloseActivity
{
    /**
     * Decoded image that this activity owns. It is recycled in onDestroy after it is removed from
     * the view.
     */
    Bitmap bitmap;
    private ServiceConnection serviceConnection = new ImageViewerServiceConnection(this);
    private boolean serviceBound;
    private SpeakerMenuHandler menuHelper;
    /**
     * While null, the doodle actions do nothing and the doodle menu item is removed.
     */
    DoodleFileHelper doodleLauncher;
    Uri imageUri;
    ImageView imageView;
    /**
     * Running total that injectEvent adds to.
     */
    int viewCount;
    final ImageRotationHelper rotationHelper = new ImageRotationHelper();

    /**
     * The URI is read from getIntent at call time, so after onNewIntent calls setIntent the new
     * image is loaded.
     */
    private void loadImage()
    {
        // Load the image asynchronously from the URI in the intent
        new ImageLoadTask(this).execute(getIntent().getData());
    }

    private void startDoodle()
    {
        if (doodleLauncher != null)
        {
            Logger.verbose("ImageViewer", "startDoodle(" + imageUri + ")");
            doodleLauncher.launchEditor(imageUri, false);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_viewer);
        imageView = (ImageView) findViewById(R.id.image_view);

        menuHelper = new SpeakerMenuHandler(this);

        bitmap = null;
        
        // In landscape the ad banner is hidden, and the rotation helper is told the orientation in
        // both cases.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            findViewById(R.id.adbanner).setVisibility(View.GONE);
            rotationHelper.setViewLandscape(true);
        }
        else
        {
            rotationHelper.setViewLandscape(false);
        }
        
        Logger.verbose("ImageViewer", "Intent: " + getIntent());
        
        loadImage();

        Intent serviceIntent = new Intent("com.alrodor.QUERY_SERVICE").setPackage(getPackageName());
        // Records whether binding succeeded, so that onDestroy unbinds only a real binding.
        serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_viewer_menu, menu);

        // The helper adjusts the inflated menu before the doodle item is possibly removed.
        menuHelper.prepareMenu(menu);
        
        if (doodleLauncher == null)
        {
            menu.removeItem(R.id.doodle_button_menu);
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        // The view lets go of the bitmap before it is recycled, so the view never holds a recycled
        // bitmap.
        imageView.setImageBitmap(null);
        if (bitmap != null)
        {
            bitmap.recycle();
            bitmap = null;
        }

        if (serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        super.onDestroy();
    }

    /**
     * Counts the images loaded by this viewer.
     */
    void injectEvent(int count)
    {
        viewCount += count;
    }

    public void onDoodleButtonClick(View view)
    {
        startDoodle();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A null intent is ignored, and the current image stays.
        if (intent != null)
        {
            setIntent(intent);
            loadImage();
        }
    }

    /**
     * Handle a selected menu item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        
        // Share and doodle are checked only when the menu helper declines the item.
        if (!menuHelper.handleMenuItem(item))
        {
            Intent intent;
            
            // Handle share and doodle natively, but fall through to the common code if an unknown menu is clicked
            switch (item.getItemId())
            {
            case R.id.doodle_button_menu:
                startDoodle();
                break;

            case R.id.share_menu:
                // Share with anything that accepts the image Uri, keeping the type of the original
    
                intent = getIntent();
                try
                {
                    // Shares the current intent's data URI with its MIME type. If no app accepts
                    // ACTION_SEND, the failure is only logged and the item still counts as
                    // handled.
                    startActivity(new Intent(Intent.ACTION_SEND).setType(intent.getType()).putExtra(Intent.EXTRA_STREAM, intent.getData()));
                }
                catch (ActivityNotFoundException e)
                {
                    Logger.warning("ImageViewer", "No activity to share with!");
                }
                break;

            default:
                // Unknown items go to the superclass, and its answer becomes the result.
                result = super.onOptionsItemSelected(item);
                break;
            }
        }
        
        return result;
    }
}
