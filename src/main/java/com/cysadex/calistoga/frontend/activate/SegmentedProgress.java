package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.resource.StyleableIds;

/**
 * Progress bar drawn as segmentCount circles joined by a thinner bar. A child ImageView holding
 * the fill colour slides sideways under a mask, and the fill covers the segments up to
 * currentSegment, numbered 1 to segmentCount.
 */
public class SegmentedProgress extends ViewGroup
{
    private int segmentCount = 5;
    private float segmentRadius = 10;
    private int backgroundColor = 0xFF333333;
    private int progressColor = 0xFF666666;
    private Bitmap progressBitmap;
    private Bitmap progressMask;
    private ImageView progressImage;
    private int currentSegment = 1;
    private boolean needsInitialJump = true;

    public SegmentedProgress(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SegmentedProgress(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        Logger.verbose("SegmentedProgress", "Created SegmentedProgress");

        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, StyleableIds.buttonAttrs,
                defStyle, 0);
        // Indexes 0 to 3 must match the order of StyleableIds.buttonAttrs: count, radius,
        // background colour, progress colour.
        segmentCount = styledAttrs.getInt(0, segmentCount);
        segmentRadius = styledAttrs.getFloat(1, segmentRadius);
        backgroundColor = styledAttrs.getColor(2, backgroundColor);
        progressColor = styledAttrs.getColor(3, progressColor);


        float densityScale = this.getResources().getDisplayMetrics().density;
        // The radius is given in dp and scaled to pixels, e.g. 10 at density 1.5 becomes 15.
        segmentRadius *= densityScale;

        // Create our fill
        progressImage = new ImageView(context);
        addView(progressImage);
    }

    /**
     * White outline of the segments, with a transparent hole in each. segmentCount must be at
     * least 2, or the spacing divides by zero.
     */
    private Bitmap createMaskBitmap(Rect availSize)
    {
        Logger.verbose("SegmentedProgress", "Creating mask bitmap");

        // Work out how much horizontal space there is for each segment. This is the total distance
        // minus the space taken up by the circular ends of the button
        // NB. we offset the rect to the origin here, as the final bitmap we create here needs to be
        // as big as the ImageView we are using to progress the button
        availSize.offsetTo(0, 0);
        float horizontalSpace = availSize.width() - segmentRadius * 2;
        // E.g. width 300, radius 15, 5 segments: space 270, spacing 67.5, centres at 15, 82.5,
        // 150, 217.5 and 285.
        float segmentLength = horizontalSpace / (segmentCount - 1);

        // Create a bitmap to draw the view
        Bitmap maskBitmap = Bitmap.createBitmap(availSize.width(), availSize.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        Paint maskPaint = new Paint();
        Paint eraserPaint = new Paint();

        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Draw in the progress sections
        for (int i = 0; i < segmentCount; ++i)
        {
            canvas.drawCircle(
                    segmentRadius + i * segmentLength,
                    availSize.height() / 2,
                    segmentRadius,
                    maskPaint);
        }

        // Connecting bar one radius tall, centred vertically, so it is half the height of the
        // circles.
        canvas.drawRect(segmentRadius,
                (availSize.height() - segmentRadius) / 2,
                availSize.width() - segmentRadius,
                (segmentRadius + availSize.height()) / 2,
                maskPaint);

        // Clear a hole in the centre of each segment
        for (int i = 0; i < segmentCount; ++i)
        {
            canvas.drawCircle(
                    segmentRadius + i * segmentLength,
                    availSize.height() / 2,
                    segmentRadius / 2,
                    eraserPaint);
        }
        return maskBitmap;
    }

    /**
     * Returns the offset required to move the current progress to a segment
     */
    private float segmentOffset(int segment)
    {
        float horizontalSpace = getWidth() - segmentRadius * 2;
        float segmentLength = horizontalSpace / (segmentCount - 1);

        return segmentLength * (segment - segmentCount);
    }

    private void moveToSegment(int newSegment, int duration)
    {
        // Before layout only the segment is recorded. The first draw with a real width then jumps
        // to it.
        if (getWidth() == 0)
        {
            // We haven't been laid out yet, don't bother animating the button
            currentSegment = newSegment;
        }
        else
        {
            float oldX = segmentOffset(currentSegment);
            float newX = segmentOffset(newSegment);

            TranslateAnimation transAnim = new TranslateAnimation(oldX, newX, 0, 0);
            transAnim.setDuration(duration);
            // The ImageView never moves in layout, so the fill must stay at the animation's end
            // position.
            transAnim.setFillAfter(true);

            progressImage.setAnimation(transAnim);
            progressImage.invalidate();

            Logger.verbose("SegmentedProgress", "Jumping from: " + oldX + " to: " + newX);
            currentSegment = newSegment;
        }
    }

    public final void animateToSegment(int newSegment)
    {
        moveToSegment(newSegment, 400);
    }

    public final void jumpToSegment(int newSegment)
    {
        moveToSegment(newSegment, 0);
    }

    @Override
    protected void onFinishInflate()
    {
        Logger.verbose("SegmentedProgress", "Inflate finished");
    }

    /**
     * Takes the full size offered; both dimensions must be specified
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // The view takes the full offered size and has no size of its own. An UNSPECIFIED
        // dimension, as inside a scrolling container, is rejected.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED)
        {
            throw new RuntimeException("SegmentedProgress cannot have UNSPECIFIED dimensions");
        }

        this.setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b)
    {
        progressImage.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        Rect availSize = new Rect(0, 0, getWidth(), getHeight());
        Paint backgroundPaint = new Paint();

        // Start off by filling the canvas with the background color
        backgroundPaint.setColor(backgroundColor);
        canvas.drawRect(availSize, backgroundPaint);

        // If we haven't yet cached the progress bitmap, do so now
        if (progressBitmap == null)
        {
            Logger.verbose("SegmentedProgress", "Creating progress bitmap");

            // NB. As with the mask bitmap, the progress bitmap is the size of the ImageView we are
            // using to fill in the progress
            availSize.offsetTo(0, 0);
            Bitmap temporaryBitmap = Bitmap.createBitmap(availSize.width(), availSize.height(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvasTemp = new Canvas(temporaryBitmap);
            Paint maskPaint = new Paint();

            maskPaint.setAntiAlias(true);
            maskPaint.setColor(progressColor);

            canvasTemp.drawRect(
                    segmentRadius,
                    availSize.height() / 2 - segmentRadius,
                    availSize.width() - segmentRadius,
                    availSize.height() / 2 + segmentRadius,
                    maskPaint);

            canvasTemp.drawCircle(
                    segmentRadius,
                    availSize.height() / 2,
                    segmentRadius,
                    maskPaint);

            canvasTemp.drawCircle(availSize.width() - segmentRadius,
                    availSize.height() / 2,
                    segmentRadius, maskPaint);

            progressBitmap = temporaryBitmap;
            progressImage.setImageBitmap(progressBitmap);
            progressImage.invalidate();
        }

        long drawingTime = getDrawingTime();
        // Order matters: the background, then the sliding fill, then the mask over both. MULTIPLY
        // keeps colours under the white mask and leaves zero alpha where the mask is transparent.
        drawChild(canvas, progressImage, drawingTime);

        if (progressMask == null)
        {
            progressMask = createMaskBitmap(availSize);
        }

        Paint maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // Draw in the mask
        canvas.drawBitmap(progressMask, new Matrix(), maskPaint);

        // The size isn't known before the first draw, so place the progress at the current
        // segment now
        if (needsInitialJump && getWidth() != 0)
        {
            jumpToSegment(currentSegment);
            needsInitialJump = false;
            invalidate();
            progressImage.invalidate();
        }
    }
}
