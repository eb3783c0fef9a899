package com.cysadex.calistoga.frontend.marauder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alrodor.client.R;

/**
 * A self-contained Marauder's Map pin marker; this precomposes all of the map and label elements
 * into a combined drawable image that can be rendered with only one overlay item.
 *
 */
public final class PinMarker
{
    // Instance variables

    private final Bitmap label;
    private final Bitmap pin;
    private final Bitmap framed;
    private final Drawable drawable;
    private final Point anchor;

    /***********************************************************************************************
     * Construction.
     **********************************************************************************************/

    /**
     * Constructor
     */
    public PinMarker(Context context, MarkerInfo marker)
    {
        // A non-null contact photo is framed as the label. When it is null, the contact name is
        // rendered as text instead. Remote markers use green artwork and local ones use blue.
        label = marker.icon;

        if (marker.remote)
        {
            pin = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_green);
            if (label == null)
            {
                framed = createLabel(context, marker.label, true);
            }
            else
            {
                framed = composeFrame(label,
                                      BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_frame_green),
                                      BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_frame_mask));
            }
        }
        else
        {
            pin = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_blue);
            if (label == null)
            {
                framed = createLabel(context, marker.label, false);
            }
            else
            {
                framed = composeFrame(label,
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_frame_blue),
                        BitmapFactory.decodeResource(context.getResources(), R.drawable.map_pin_frame_mask));
            }
        }

        // Convert from pixels at a display density of 1.5 to pixels on this screen.
        float scale = (float)(context.getResources().getDisplayMetrics().density / 1.5);

        // Anchor the pin at (32, 138), scaled to this screen.
        int anchorX = (int)Math.round(32 * scale);
        // For example, density 2.0 gives scale 1.333 and anchor (43, 184), and density 1.0 gives
        // scale 0.667 and anchor (21, 92).
        int anchorY = (int)Math.round(138 * scale);
        anchor = new Point(anchorX, anchorY);

        // createBitmap() gives a mutable bitmap, which Canvas requires. The pin is drawn at the origin
        // over the framed label, so both images share a top-left corner.
        Bitmap composite = Bitmap.createBitmap(Math.max(framed.getWidth(), pin.getWidth()),
                                               Math.max(framed.getHeight(), pin.getHeight()),
                                               Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);
        canvas.drawBitmap(framed, new Matrix(), null);
        canvas.drawBitmap(pin, new Matrix(), null);

        // The result is large enough to hold both the framed image and the whole pin.
        drawable = new BitmapDrawable(context.getResources(), composite);
    }

    /**
     * Create a label image from the supplied string contact name.
     */
    private static Bitmap createLabel(Context context, String label, boolean remote)
    {
        // Each label layout must have a TextView as its root, because of the cast below.
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView view;
        if (remote)
        {
            view = (TextView)inflater.inflate(R.layout.marauder_label_remote, null);
        }
        else
        {
            view = (TextView)inflater.inflate(R.layout.marauder_label_local, null);
        }

        view.setText(label);

        // UNSPECIFIED lets the text take its natural size. layout() then gives the view that size,
        // which getWidth() and getHeight() read below.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Offsets any scroll so the visible content lands at the bitmap origin.
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Composes a label image into a supplied frame, given a supplied mask image that determines where the label
     * is to be positioned; the label is scaled to fit that region and the frame is drawn over it unmodified.
     *
     * @param label Label image (which will be scaled as necessary).
     * @param frame Image to serve as the frame to hold the label (will be used unmodified as an overlay).
     * @param mask Image whose opaque pixels mark the region where the label is to be rendered.
     * @return The composite image.
     */
    private static Bitmap composeFrame(Bitmap label, Bitmap frame, Bitmap mask)
    {
        // The copy keeps the frame's size and config. It is then cleared to fully transparent, so
        // only the label and the frame appear.
        Bitmap composite = frame.copy(Bitmap.Config.ARGB_8888, true);
        composite.eraseColor(0);
        Canvas canvas = new Canvas(composite);

        // Mask coordinates are used directly as frame coordinates. The mask needs at least one
        // pixel with nonzero alpha, or the bounds come back null.
        Rect clip = findOpaqueBounds(mask);
        // Rect.union moves an edge onto the point itself, so right and bottom end on the last
        // opaque column and row. Adding one makes them exclusive, so the label covers that column
        // and row.
        clip.bottom++;
        clip.right++;

        Matrix placed = new Matrix();
        // Each axis is scaled on its own to fill the region, so the aspect ratio is not kept. For
        // example, a 96x96 photo in a 60x40 region scales by 0.625 and 0.417.
        placed.postScale(clip.width() / (float)label.getWidth(), clip.height() / (float)label.getHeight());
        placed.postTranslate(clip.left, clip.top);
        // The label is drawn first and the frame second, so the frame's opaque edges cover the
        // label's borders.
        canvas.drawBitmap(label, placed, null);
        canvas.drawBitmap(frame, new Matrix(), null);
        
        return composite;
    }

    /**
     * Finds the bounds of the non-transparent pixels of an image by scanning every pixel.
     */
    private static Rect findOpaqueBounds(Bitmap bitmap)
    {
        // Any pixel whose top (alpha) byte is nonzero counts as opaque. A fully transparent image
        // returns null. Cost is one getPixel call per pixel.
        Rect bounds = null;
        for (int x = 0; x < bitmap.getWidth(); x++)
        {
            for (int y = 0; y < bitmap.getHeight(); y++)
            {
                if ((bitmap.getPixel(x, y) & 0xff000000) != 0)
                {
                    if (bounds == null)
                    {
                        bounds = new Rect(x, y, x + 1, y + 1);
                    }
                    else
                    {
                        bounds.union(x, y);
                    }
                }
            }
        }

        return bounds;
    }

    /**
     * Returns the decorated pin drawable as a useable drawable resource for a map overlay item.
     */
    public final Drawable getDrawable()
    {
        return drawable;
    }

    /**
     * Returns the point, on the drawable returned by getDrawable(), that should be anchored
     * at the geographic point on the map.
     */
    public final Point getAnchor()
    {
        return anchor;
    }
}
