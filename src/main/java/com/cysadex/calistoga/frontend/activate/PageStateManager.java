package com.cysadex.calistoga.frontend.activate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * A controller to change pages inside another Activity. The pages are the constants of an enum class implementing
 * PageState.
 */
public final class PageStateManager {

    private SegmentedProgress progress;
    private PageListener listener;
    private Activity activity;
    private Class enumClass;
    private PageState currentPage;
    private String lastText;

    /**
     * enumClass must be an enum whose constants implement PageState, because showPage casts
     * getEnumConstants() to PageState[]. progress stays null if the layout has no
     * segmented_progress view; every later use checks for that.
     */
    public PageStateManager( Activity activity, Class enumClass ) {
        this.activity = activity;
        this.enumClass = enumClass;

        progress = (SegmentedProgress)this.activity.findViewById( R.id.segmented_progress );
    }

    /**
     * The text is only replaced once the fade-out ends (see TextFadeListener), and then it fades
     * back in. Nothing happens if the activity has no text_box.
     */
    private void fadeTextTo( String text ) {

        TextView view = (TextView)activity.findViewById( R.id.text_box );
        if ( view != null ) {
            Animation fadeOut = AnimationUtils.loadAnimation( activity, R.anim.fadeout );
            Animation fadeIn = AnimationUtils.loadAnimation( activity, R.anim.fadein );

            fadeOut.setAnimationListener( new TextFadeListener( this, view, text, fadeIn ) );
            view.startAnimation( fadeOut );
        }
    }

    private ViewGroup findPageView( PageState page ) {
        return (ViewGroup)activity.findViewById( page.getPageId() );
    }

    private String pageText( PageState page ) {
        return activity.getResources().getString( page.getTextId() );
    }

    private void updateCurrentPage( PageState page ) {
        currentPage = page;
        if ( listener != null ) {
            listener.onPageChanged( currentPage );
        }
    }

    public final PageState getCurrentPage() {
        return currentPage;
    }

    public final void setPageListener( PageListener listener ) {
        this.listener = listener;
    }

    // Move to the given page without animation and notify the listener
    public final void showPage( PageState to ) {
        // Hide all pages
        for ( PageState page : ((PageState[])enumClass.getEnumConstants()) ) {
            // Every constant's page id must resolve to a view in this activity, or this throws.
            findPageView( page ).setVisibility( View.INVISIBLE );
        }

        // Set text immediately, without animation
        TextView view = (TextView)activity.findViewById( R.id.text_box );
        if ( view != null ) {
            view.setText( pageText( to ) );
        }

        // Show the correct page
        findPageView( to ).setVisibility( View.VISIBLE );

        if ( progress != null ) {
            progress.jumpToSegment( to.getLevel() );
        }

        // The listener is notified even when the page shown is already the current page.
        updateCurrentPage( to );
    }

    // Animate to the new page and notify the listener
    public final void transitionTo( PageState to, String text ) {

        // A page must first be set with showPage; until then, transitions are only logged.
        if ( currentPage == null || to == null ) {
            Logger.error( "UiStateManager", "Cannot animate between states as one or more states is null" );
            return;
        }
        Logger.verbose( "UiStateManager", "page Id " + currentPage.getPageId() + "->" + to.getPageId() );

        // Pages are compared by view id, not by constant. Moving between two pages that share a
        // view does nothing: no animation, no listener call, and currentPage and lastText stay as
        // they were.
        if ( to.getPageId() != currentPage.getPageId() ) {
            Animation in = null;
            Animation out = null;
            
            // Record the text so we can show it again in refresh()
            lastText = text;
            
            String textToFadeTo = text == null ? pageText( to ) : text;
            fadeTextTo( textToFadeTo );
            
            // A higher level slides in from the right and a lower level from the left. The same
            // level swaps pages without sliding.
            if ( to.getLevel() > currentPage.getLevel() ) {
                in = AnimationUtils.loadAnimation( activity, R.anim.slideinleft );
                out = AnimationUtils.loadAnimation( activity, R.anim.slideoutleft );
            } else if ( to.getLevel() == currentPage.getLevel() ) {
                // in and out can remain null
            } else {
                in = AnimationUtils.loadAnimation( activity, R.anim.slideinright );
                out = AnimationUtils.loadAnimation( activity, R.anim.slideoutright );
            }

            findPageView( currentPage ).setVisibility( View.INVISIBLE );
            if ( out != null ) {
                findPageView( currentPage ).startAnimation( out );
            }

            findPageView( to ).setVisibility( View.VISIBLE );
            if ( in != null ) {
                findPageView( to ).startAnimation( in );
            }

            if ( progress != null ) {
                progress.animateToSegment( to.getLevel() );
            }

            updateCurrentPage( to );
        }
    }

    // Fade the given text into the text bar
    public final void showText( String text ) {
        // Record the text so we can show it again in refresh()
        lastText = text;
        fadeTextTo( text );
    }

    // Redisplay the current page; this can be called whenever the text of any views on the current page might need
    // to be changed.
    public final void refresh() {
        // Requires a current page; calling this before showPage throws. showPage sets the page
        // text, then lastText fades over it.
        showPage( currentPage );
        if ( lastText != null ) {
            fadeTextTo( lastText );
        }
    }

    public final void navigateTo( PageState to ) {
        transitionTo( to, null );
    }

    // Returns true if we have moved to the parent page and false if there is no parent
    public final boolean goUp() {
        boolean result;
        // Throws if no page has been shown yet. The parent is cast to PageState.
        if ( !currentPage.hasParent() ) {
            result = false;
        } else {
            Object parent = currentPage.getParent();
            transitionTo( (PageState)parent, null );
            result = true;
        }

        return result;
    }

}
