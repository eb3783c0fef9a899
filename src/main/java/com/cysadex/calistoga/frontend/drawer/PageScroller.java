package com.cysadex.calistoga.frontend.drawer;

/**
 * Runnable that scrolls the Gallery one page towards its target page and
 * reschedules itself until the target page is reached.
 */
final class PageScroller implements Runnable {

    private CalistogaGallery gallery;

    PageScroller(final CalistogaGallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public final void run() {
        if (this.gallery.targetPage != this.gallery.getSelectedItemPosition()) {
            // Need to scroll to the new page
            int pagesToScroll = (int) Math.signum(this.gallery.targetPage - this.gallery.getSelectedItemPosition());
            this.gallery.scrollByPages(pagesToScroll);
            // Runs again after 500 ms. The chain stops once the selected position equals
            // targetPage.
            this.gallery.handler.postDelayed(this.gallery.pageRunnable, 500);
        }
    }
}
