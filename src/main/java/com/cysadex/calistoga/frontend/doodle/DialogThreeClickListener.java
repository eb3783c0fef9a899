/*
 * Click handler that asks the DoodleActivity passed to its constructor to show dialog id 3 on each
 * click.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.view.View;

final class DialogThreeClickListener implements View.OnClickListener
{

    private DoodleActivity activity;

    DialogThreeClickListener(DoodleActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        activity.showDialog(3);
    }

}
