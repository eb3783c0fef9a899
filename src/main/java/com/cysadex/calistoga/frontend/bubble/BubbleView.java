package com.cysadex.calistoga.frontend.bubble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * The content of a bubble popup: the text, a close X and an arrow pointing
 * either up or down at the anchor.
 */
public class BubbleView extends LinearLayout {
    
    /**
     * Paddings in dp, indexed by the position passed to applyArrowPosition: 0 middle, 1 left
     * third, 2 right third. Each left and right pair sums to 90 dp, so the bubble keeps its width
     * and only shifts toward its anchor's side.
     */
    private static final int[] leftPaddings = new int[] {45, 5, 85};
    private static final int[] rightPaddings = new int[] {45, 85, 5};
    
    // Constructed parameters
    private final String text;
    private final Context context;
    private final BubblePopup popup;
    private final int bubbleHeight;
    private final int bubbleWidth;
    private final int screenWidth;
    private final float density;
    
    // Layout variables
    private float contentAlpha = 1;

    private LinearLayout topArrow;
    private LinearLayout bottomArrow;
    
    /**
     * Constructor
     */
    public BubbleView(Context context, BubblePopup newPopup, String bubbleText) {
        super(context);
        
        this.context = context;
        this.popup = newPopup;
        this.text = bubbleText;

        // Get metrics so that the layout and drawable scale with the current resolution
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        density = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        
        setOrientation(LinearLayout.VERTICAL);
        // Arrow bitmap and arrow row size: 35 by 16 dp, e.g. 70 by 32 px at density 2.
        bubbleWidth = (int)(35*density);
        bubbleHeight = (int)(16*density);
        // Needs density, set above. This is only the starting padding; onLayout picks the position
        // again from the window x on every layout.
        applyArrowPosition(0);
        
        topArrow = new LinearLayout(this.context);
        bottomArrow = new LinearLayout(this.context);
        // Arrow rows have a fixed height and weight 0, while the bubble has weight 1, so only the
        // bubble takes up any spare height.
        LinearLayout.LayoutParams arrowLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, bubbleHeight, 0);
        
        LinearLayout bubble = new LinearLayout(this.context);
        LinearLayout.LayoutParams bubbleLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        
        bubble.setBackgroundResource(R.drawable.help_bubble_bg);

        addView(topArrow, arrowLayout);
        addView(bubble, bubbleLayout);
        addView(bottomArrow, arrowLayout);

        // The bottom arrow is hidden until the popup is shown above its anchor
        bottomArrow.setVisibility(View.GONE);
        
        // Add the top arrow
        View topArrowView = new View(context);
        // createArrowDrawable reads bubbleWidth and bubbleHeight, so they must be assigned before
        // this.
        topArrowView.setBackgroundDrawable(createArrowDrawable(true));
        topArrow.setGravity(Gravity.LEFT);
        
        // Add the bottom arrow
        View bottomArrowView = new View(context);
        bottomArrowView.setBackgroundDrawable(createArrowDrawable(false));
        bottomArrow.setGravity(Gravity.LEFT);                

        // One params object serves both arrows; each arrow view is exactly the bitmap size, so its
        // drawable is not stretched.
        LinearLayout.LayoutParams triangleLayout = new LinearLayout.LayoutParams(bubbleWidth, bubbleHeight);
        topArrow.addView(topArrowView, triangleLayout);
        bottomArrow.addView(bottomArrowView, triangleLayout);
        
        // Add the text view
        TextView bubbleTextView = new TextView(context);
        LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
        bubbleTextView.setTextColor(context.getResources().getColor(R.color.bubble_text_color));
        bubbleTextView.setShadowLayer(0.1f, 0, 1, context.getResources().getColor(R.color.bubble_text_shadow_color));
        bubbleTextView.setText(text);
        int padding = (int)(10*density);
        bubbleTextView.setPadding(padding, padding, padding, padding);
        bubble.addView(bubbleTextView, textViewLayout);

        // Also add a close X
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.handle_x);
        int size = (int)(24*density);
        int rightPadding = (int)(3*density);
        // The width includes the right padding, so the 24 dp icon keeps its size with a 3 dp gap
        // before the bubble edge.
        LinearLayout.LayoutParams imageViewLayout = new LinearLayout.LayoutParams(size + rightPadding, size, 0);
        imageView.setPadding(0, 0, rightPadding, 0);
        bubble.addView(imageView, imageViewLayout);
    }
    
    // Whether the shadow background has already been drawn
    private boolean shadowAdded = false;
    
    /**
     * Creates the drawable that is used to either draw the top arrow or the bottom arrow
     */
    private Drawable createArrowDrawable(boolean up) {
        Bitmap bmp = Bitmap.createBitmap(bubbleWidth,
                bubbleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (up) {
            // Top and bottom colours match the bubble background edge that each arrow touches.
            paint.setColor(getResources().getColor(R.color.bubble_bg_top));
        } else {
            paint.setColor(getResources().getColor(R.color.bubble_bg_bottom));            
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // create a path to draw
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);

        // the triangle pointing either up or down
        if (up) {
            p.moveTo(0, bubbleHeight); // bottom left
            // Integer division puts the apex at 35 when bubbleWidth is 70.
            p.lineTo(bubbleWidth / 2, 0); // top center
            p.lineTo(bubbleWidth, bubbleHeight); // bottom right
            p.lineTo(0, bubbleWidth); // below the bottom left
        } else {
            p.moveTo(0, 0); // top left
            p.lineTo(bubbleWidth / 2, bubbleHeight); // bottom center
            p.lineTo(bubbleWidth, 0); // top right
            p.lineTo(0, 0); // top left
        }
        p.close();
        canvas.drawPath(p, paint);
        
        return new BitmapDrawable(getResources(), bmp);
    }
    
    /**
     * Apply a position to the arrow
     * The position (0 for the middle of the screen, 1 for the left third, 2 for the right third)
     * indicates where the bubble is located on the screen.
     * The position affects the padding, in order to draw the arrow correctly in one of 3 positions.
     */
    private void applyArrowPosition(int position) {
        setPadding((int)(leftPaddings[position]*density), (int)(10*density), (int)(rightPaddings[position]*density), (int)(10*density));
    }
    
    /**
     * Align the arrow
     * The supplied "x" is the center (Gravity.LEFT) of the arrow,
     * and "triangle" is the LinearLayout containing the arrow view.
     * This function works by adjusting the left padding on "triangle".
     */
    private void alignArrow(int x, LinearLayout triangle) {
        int width = triangle.getPaddingRight();
        int height = triangle.getPaddingBottom();
        // Puts the arrow centre at x. For example, with x 300, left padding 90 and bubbleWidth 70,
        // the padding is 300 - 90 - 35 = 175 px.
        triangle.setPadding(x - getPaddingLeft() - bubbleWidth/2, triangle.getPaddingTop(), width, height);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        
        // Children must be drawn first so the drawing cache holds the content that the shadow is
        // built from.
        super.dispatchDraw(canvas);
        
        // Draw a shadow behind the bubble once, using what has just been drawn.
        // Once the shadow has been drawn there's no need to recreate it.
        if (!shadowAdded) {
            Logger.verbose("BubbleView", "Adding shadow");
            // Draw the current space to an image
            setDrawingCacheEnabled(true);
            Bitmap cache = getDrawingCache();
            // With no cache, shadowAdded stays false and the next draw tries again.
            if (cache != null)
            {
                Bitmap output = Bitmap.createBitmap(cache.getWidth(),
                        cache.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvasBlur = new Canvas(output);

                intermediateBlur(cache, canvasBlur);
                // The shadow becomes the background, so it is drawn behind the children on later
                // draws.
                setBackgroundDrawable(new BitmapDrawable(getResources(), output));
                shadowAdded = true;
                Logger.verbose("BubbleView", "Shadow added");
            }
            // The cache is needed only once, so it is released straight away.
            setDrawingCacheEnabled(false);
        }

        // Deal with fading in the content of the popup
        if (contentAlpha != 1f) {
            // Expects contentAlpha from 0 to 1. For example, 0.5 gives 127 << 24 plus 0xFFFFFF,
            // which is 0x7FFFFFFF.
            int alpha = ((int)(contentAlpha * 255) << 24) + 0x00FFFFFF;
            // White with the content alpha as its alpha
            Paint paint = new Paint();
            paint.setColor(alpha);
            
            // Multiplying the drawn content by this colour scales its
            // opacity by the content alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            // Draws over the whole clip area, so the shadow background fades along with the
            // children.
            canvas.drawRect(canvas.getClipBounds(), paint);
        }
       
    }
    
    /**
     * Draws a blurred black copy of the input's alpha shifted down and a grey
     * copy shifted up onto the given canvas
     */
    private void intermediateBlur(Bitmap input,
            Canvas canvasBlur) {
        // The alpha silhouette of the bubble and its arrow. SOLID keeps the shape opaque and blurs
        // only outside it.
        Bitmap black = input.extractAlpha();
        BlurMaskFilter mask = new BlurMaskFilter(7.0f,
                BlurMaskFilter.Blur.SOLID);
        Paint paintDX = new Paint();
        paintDX.setMaskFilter(mask);
        paintDX.setColor(Color.BLACK);
        canvasBlur.drawBitmap(black, 0, density * 1, paintDX);
        Paint grey = new Paint();
        grey.setColor(0xffeeeeee);
        // Drawn second and without blur, the grey copy covers most of the black one, so the blur
        // shows mainly below the shape.
        canvasBlur.drawBitmap(black, 0, density * -2, grey);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // PopupWindow gives the root of its window (this view, or the decor view wrapping it)
        // window layout params, and lp.x is the window's left edge. With screenWidth 720, x below
        // 240 gives position 1 and x above 480 gives position 2.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams)getRootView().getLayoutParams();

        // Update position of arrow, if necessary
        if (lp.x < screenWidth/3) {
            applyArrowPosition(1);
        } else if (lp.x > 2*screenWidth/3) {
            applyArrowPosition(2);
        } else {
            applyArrowPosition(0);
        }

        // Align the arrows
        alignArrow(lp.x, topArrow);
        alignArrow(lp.x, bottomArrow);
        // The paddings must be set before the children are laid out.
        super.onLayout(changed, l, t, r, b);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Releasing a touch anywhere on the bubble hides it for good, because hide records the key
        // as hidden.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Logger.verbose("BubbleView", "Hiding tooltip");
            popup.hide();
        }
         // Consumes every event so that ACTION_UP for the gesture reaches this view.
         return true;
    }
    
    /**
     * Set whether this popup is displayed above or below an anchor
     * 
     * @param above whether to show the popup above its anchor (as opposed to below)
     */
    public void setAboveAnchor(boolean above) {
        
        // Show the bottom arrow only when the popup is above its anchor
        if (above) {
            topArrow.setVisibility(View.GONE);
            bottomArrow.setVisibility(View.VISIBLE);
        } else {
            topArrow.setVisibility(View.VISIBLE);
            bottomArrow.setVisibility(View.GONE);
        }

        // Reset the shadow effect
        shadowAdded = false;
        // Clears the old shadow so that the next drawing cache captures only the content with the
        // new arrow.
        setBackgroundDrawable(null); 
    }
    
    @Override
    public void setAlpha(float alpha) {
        // Does not call super, so the view's own alpha is unchanged; dispatchDraw applies
        // contentAlpha instead.
        contentAlpha = alpha;
    }
    
}
