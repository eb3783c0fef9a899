package com.cysadex.calistoga.frontend.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cysadex.calistoga.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Drawing surface that records shapes in a fixed 1024 x 1024 coordinate space. Finished shapes are
 * rendered into an offscreen bitmap the size of the view. Shapes stay sorted by ascending order
 * number so both devices paint them in the same sequence.
 */
public class DoodleView extends ImageView
{
    /**
     * True from ACTION_DOWN until the next event other than a move; currentShape is non-null the
     * whole time.
     */
    private boolean drawing;
    private int doodleType;
    private int doodleColor;
    private int strokeWidth;
    private TouchUpDownListener touchUpDownListener;
    private SizeChangedListener sizeChangedListener;
    private DoodleSender newDoodleListener;
    private Bitmap canvasBitmap;
    private DoodleShape currentShape;
    /**
     * Highest order number seen, local or received; the next local shape is numbered above it.
     */
    private int sequenceCounter;
    private boolean oddSequenceNumbers;
    private ArrayList shapes;
    /**
     * Received shapes newer than the shape being drawn, held until touch up so that shapes stays
     * sorted.
     */
    private ArrayList pendingShapes;

    // This matrix maps the fixed 1024 x 1024 doodle coordinate space
    // onto the view
    private Matrix drawMatrix;

    // This matrix is used to transform coords from the view to our
    // fixed-size coordinate space
    private Matrix inverseMatrix;

    private static final Paint bitmapPaint = new Paint();

    public DoodleView(Context context)
    {
        super(context);
        doodleType = 1;
        doodleColor = Color.BLACK;
        strokeWidth = 10;
        drawMatrix = new Matrix();
        inverseMatrix = new Matrix();
        sequenceCounter = 1;
        shapes = new ArrayList();
        pendingShapes = new ArrayList();
    }

    public DoodleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        doodleType = 1;
        doodleColor = Color.BLACK;
        strokeWidth = 10;
        drawMatrix = new Matrix();
        inverseMatrix = new Matrix();
        sequenceCounter = 1;
        shapes = new ArrayList();
        pendingShapes = new ArrayList();
    }

    public DoodleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        doodleType = 1;
        doodleColor = Color.BLACK;
        strokeWidth = 10;
        drawMatrix = new Matrix();
        inverseMatrix = new Matrix();
        sequenceCounter = 1;
        shapes = new ArrayList();
        pendingShapes = new ArrayList();
    }

    /**
     * Example: if drawMatrix scales by 0.5, view point (100, 50) maps to doodle point (200, 100).
     */
    private Point toDoodlePoint(float x, float y)
    {
        float mappedCoords[] = { x, y };
        inverseMatrix.mapPoints(mappedCoords);
        return new Point(Math.round(mappedCoords[0]),
            Math.round(mappedCoords[1]));
    }

    /**
     * Returns false when the shape is only queued in pendingShapes, so the caller must not redraw
     * yet. The backward scan places the shape after every shape with an equal or lower order.
     * Inserting 5 into [2, 4, 7] stops at 4 and gives [2, 4, 5, 7]; a shape older than all lands
     * at index 0.
     */
    private boolean insertShape(DoodleShape shape)
    {
        int order = shape.getOrder();
        sequenceCounter = Math.max(sequenceCounter, order);
        if (drawing && shape.getOrder() > currentShape.getOrder())
        {
            // The new shape is newer than the shape we're currently
            // drawing and we wouldn't want to add it to the list of
            // shapes otherwise things are out of order.
            pendingShapes.add(shape);
            return false;
        }
        else
        {
            // Find the notional position for the shape
            int i;
            for (i = shapes.size() - 1; i >= 0; i--)
            {
                int otherOrder = ((DoodleShape) shapes.get(i)).getOrder();
                if (order >= otherOrder)
                {
                    break;
                }
            }

            shapes.add(i + 1, shape);
            return true;
        }
    }

    /**
     * Does nothing until onSizeChanged has made the bitmap. Clearing with SRC resets every pixel
     * to transparent before redrawing. currentShape is skipped: onDraw paints a preview shape over
     * the bitmap, and a cumulative one is painted in full again on the next move.
     */
    private void redrawBitmap()
    {
        if (canvasBitmap != null)
        {
            Canvas bitmapCanvas = new Canvas(canvasBitmap);
            bitmapCanvas.drawColor(0, PorterDuff.Mode.SRC);
            bitmapCanvas.setMatrix(drawMatrix);
            for (Iterator i = shapes.iterator(); i.hasNext();)
            {
                DoodleShape shape = (DoodleShape) i.next();
                if (shape != currentShape) shape.draw(bitmapCanvas);
            }
        }
    }

    /**
     * Runs after drawing is cleared, so every queued shape goes into shapes rather than back into
     * the queue. It always redraws, which is what puts the just-finished shape into the bitmap.
     */
    private void flushPendingShapes()
    {
        ArrayList copy = new ArrayList(pendingShapes);
        pendingShapes.clear();

        for (Iterator i = copy.iterator(); i.hasNext();)
        {
            insertShape((DoodleShape) i.next());
        }

        redrawBitmap();
        invalidate();
    }

    public final void clear()
    {
        shapes.clear();
        pendingShapes.clear();
        drawing = false;

        redrawBitmap();
        invalidate();
    }

    public final void addShape(DoodleShape shape)
    {
        boolean inserted = insertShape(shape);
        if (inserted)
        {
            redrawBitmap();
            invalidate();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public final Iterable getShapes()
    {
        return shapes;
    }

    public final boolean hasShapes()
    {
        return shapes.size() > 0;
    }

    public final int getDoodleType()
    {
        return doodleType;
    }

    /**
     * Returns the image shown behind the doodles, not the doodle bitmap. Throws ClassCastException
     * if the drawable is not a BitmapDrawable.
     */
    public final Bitmap getBitmap()
    {
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        return drawable != null ? ((BitmapDrawable) drawable).getBitmap()
            : null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Finished shapes are drawn into the bitmap through drawMatrix,
        // which maps the fixed-size doodle coordinate space onto the view.
        super.onDraw(canvas);

        if (canvasBitmap != null)
        {
            // The OS does not guarantee that the view will receive
            // an onSizeChanged() method call before an onDraw() method
            // call so we have to make sure we have an valid bitmap at
            // this point.
            canvas.drawBitmap(canvasBitmap, 0, 0, bitmapPaint);

            // Preview
            if (currentShape != null
                && currentShape.getRenderMode() == DoodleMode.PREVIEW_STYLE)
            {
                // Prepend drawMatrix to the canvas's own matrix so the shape is drawn in doodle
                // coordinates without losing the view's transform; restore undoes it.
                canvas.save();
                Matrix drawMatrix = canvas.getMatrix();
                drawMatrix.preConcat(this.drawMatrix);
                canvas.setMatrix(drawMatrix);
                currentShape.draw(canvas);
                canvas.restore();
            }
        }
        else
        {
            Logger.verbose("DoodleView",
                "Being asked to draw but not yet been laid out");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        // This window has changed size. We'll allocate a new bitmap
        // to draw on and match our coordinate system to them.

        if (canvasBitmap == null || canvasBitmap.getHeight() != h
            || canvasBitmap.getWidth() != w)
        {
            // Nothing to do until we have a valid width and height
            if (w == 0 || h == 0)
            {
                return;
            }

            if (null != canvasBitmap)
            {
                canvasBitmap.recycle();
                canvasBitmap = null;
            }

            // ARGB_4444 trades colour depth for a smaller bitmap
            canvasBitmap = Bitmap.createBitmap(w, h,
                Bitmap.Config.ARGB_4444);

            // Figure out how we need to transform the canvas to match the
            // doodles coordinates to 1024 x 1024 pixels
            int min = Math.min(w, h);
            // Example: w = 800, h = 1200 gives min = 800, target (0, 200, 800, 1000) and scale 800
            // / 1024 = 0.78125, a centred square.
            drawMatrix.setRectToRect(new RectF(0, 0, 1024.0F,
                1024.0F), new RectF((w - min) / 2,
                (h - min) / 2, (w + min) / 2, (h + min) / 2),
                Matrix.ScaleToFit.CENTER);
            // Keep the inverse in step so touches are mapped with the same transform.
            drawMatrix.invert(inverseMatrix);

            // And redraw the bitmap
            redrawBitmap();
        }

        // Never reached for zero width or height because of the early return above.
        if (null != sizeChangedListener)
        {
            sizeChangedListener.onSizeChanged(w, h, oldW, oldH);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                // Take the next even sequence number above the counter,
                // made odd if this side uses odd numbers, so that the two
                // devices never pick the same number.
                currentShape = new DoodleShape(doodleType, doodleColor,
                    strokeWidth, toDoodlePoint(event.getX(), event.getY()),
                    ((sequenceCounter / 2 + 1) * 2)
                        + (oddSequenceNumbers ? 1 : 0));
                // Example: counter 4 gives 6, or 7 on the odd side; counter 7 gives 8 or 9.
                // Raising the counter makes the next down pick a larger number.
                sequenceCounter = currentShape.getOrder();
                // The new number exceeds every order seen, so the end of the list is its sorted
                // position.
                shapes.add(currentShape);
                drawing = true;
                if (touchUpDownListener != null)
                    touchUpDownListener.onTouchUpDown(event);

                break;
            default:
                // Up and any other action end the current shape
                drawing = false;
                // Not sent if clear() removed it mid-stroke, or if no ACTION_DOWN came first and
                // currentShape is null.
                if (null != newDoodleListener && shapes.contains(currentShape))
                {
                    newDoodleListener.sendDoodle(currentShape);
                }

                if (touchUpDownListener != null)
                    touchUpDownListener.onTouchUpDown(event);
                // Must be null before flushing so that redrawBitmap paints the finished shape into
                // the bitmap.
                currentShape = null;
                flushPendingShapes();
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing)
                {
                    // Moves batched since the last event are added in order before the current
                    // point.
                    int historySize = event.getHistorySize();
                    for (int i = 0; i < historySize; i++)
                    {
                        currentShape.addPoint(toDoodlePoint(
                            event.getHistoricalX(i),
                            event.getHistoricalY(i)));
                    }

                    currentShape.addPoint(toDoodlePoint(event.getX(),
                        event.getY()));

                    // Cumulative shapes are drawn straight into the bitmap, and draw renders the
                    // whole path each time.
                    if (currentShape.getRenderMode() == DoodleMode.CUMULATIVE)
                    {
                        Canvas bitmapCanvas = new Canvas(canvasBitmap);
                        bitmapCanvas.setMatrix(drawMatrix);
                        currentShape.draw(bitmapCanvas);
                    }

                    invalidate();
                }

                break;
        }

        // Only the down event is reported as handled
        return action == MotionEvent.ACTION_DOWN;
    }

    public void setDoodleColor(int color)
    {
        doodleColor = color;
    }

    public void setDoodleStrokeWidth(int width)
    {
        strokeWidth = width;
    }

    public void setDoodleType(int doodleType)
    {
        this.doodleType = doodleType;
    }

    @Override
    public void setImageMatrix(Matrix matrix)
    {
        super.setImageMatrix(matrix);
        // Touch mapping follows the given matrix until a size change reallocates the bitmap and
        // resets drawMatrix to the 1024 square.
        drawMatrix.set(matrix);
        drawMatrix.invert(inverseMatrix);
    }

    public void setOnNewDoodleListener(DoodleSender listener)
    {
        newDoodleListener = listener;
    }

    public void setOnSizeChangedListener(SizeChangedListener listener)
    {
        sizeChangedListener = listener;
    }

    public void setOnTouchUpDownListener(TouchUpDownListener listener)
    {
        touchUpDownListener = listener;
    }

    /**
     * The two devices must pass opposite values, because even and odd numbers never collide.
     */
    public void setUseOddSequenceNumbers(boolean oddNumbers)
    {
        oddSequenceNumbers = oddNumbers;
    }

}
