package com.cysadex.calistoga.frontend.without;

import android.os.AsyncTask;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.util.Logger;

import java.util.List;

/**
 * Loads launchers for the selected index off the UI thread, then rebuilds the button row on it.
 */
final class ButtonScrollerLoadTask extends AsyncTask<Object, Object, List<AbstractLauncher>> {

    private ButtonScroller scroller;

    ButtonScrollerLoadTask(ButtonScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    protected final List<AbstractLauncher> doInBackground(Object[] params) {
        return scroller.context.getLauncher().getDrawerLaunchers(scroller.getSelectedIndex());
    }

    @Override
    protected final void onPostExecute(List<AbstractLauncher> launchers) {
        Logger.verbose("ButtonScroller", "onPostExecute (enabled " + scroller.buttonsEnabled);

        // A copy of the container's params is changed here and then handed to every spacer.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(scroller.buttonContainer.getLayoutParams());

        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        final float scale = scroller.context.getResources().getDisplayMetrics().density;
        // 3 dp in pixels, rounded. Density 1.5 gives 4.5+0.5 = 5 px.
        layoutParams.width = (int) (3 * scale + 0.5f);

        scroller.buttonContainer.removeAllViews();

        // Null or disabled launchers are skipped. Every shown launcher gets a spacer after it, the
        // last one too.
        for (AbstractLauncher launcher : launchers) {
            if (launcher != null && launcher.isEnabled()) {
                scroller.buttonContainer.addView(ButtonScroller.createLauncherButton(scroller, launcher));
                scroller.buttonContainer.addView(ButtonScroller.createSeparator(scroller, layoutParams));
            }
        }

        // Row slides in from 300 px to the left with a bounce over 987 ms.
        TranslateAnimation watAnimation = new TranslateAnimation(-300, 0, 0, 0);
        watAnimation.setInterpolator(new BounceInterpolator());
        watAnimation.setDuration(987);

        scroller.buttonContainer.startAnimation(watAnimation);
    }

}
