package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.cysadex.calistoga.frontend.central.DraggableView;
import com.cysadex.calistoga.frontend.central.TouchHandler;
import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * A button shown in the CalistogaDrawer.
 */
public class CalistogaButton extends ImageButton implements DraggableView {

	/**
	 * normalDrawable is never null once a constructor finishes. The two effect drawables stay null
	 * until first needed, then are built together from it.
	 */
	private Drawable normalDrawable;
	private Drawable disabledDrawable;
	private Drawable glowDrawable;

	/**
	 * Null for blank buttons and for buttons built from a resource ID or a drawable.
	 */
	private AbstractLauncher launcherItem;

	private TouchHandler dragListener;

	/**
	 * Constructor.
	 *
	 * @param context The context where the button appears
	 * @param resourceId The resource ID of the image to use for this button
	 */
	public CalistogaButton(Context context, int resourceId) {
		super(context);

		setBaseDrawable(getResources().getDrawable(resourceId));
	}

	/**
	 * Constructor.
	 *
	 * @param context The context where the button appears
	 * @param drawable The drawable to use for this button
	 */
	public CalistogaButton(Context context, Drawable drawable) {
		super(context);

		setBaseDrawable(drawable);
	}

	/**
	 * Constructor.
	 *
	 * @param context The context where the button appears
	 * @param launcherItem The item to launch when this button is clicked
	 */
	public CalistogaButton(Context context, AbstractLauncher launcherItem) {
		super(context);

		this.launcherItem = launcherItem;
		if (launcherItem == null) {
			setBaseDrawable(null);
		} else {
			setBaseDrawable(launcherItem.getIcon());
		}
	}

	/**
	 * Set the button image.
	 *
	 * @param drawable        the image to display, or null for the blank button image
	 */
	private void setBaseDrawable(Drawable drawable) {
		// A null drawable, or a launcher whose icon is null, falls back to the blank_button image.
		if (drawable != null) {
			normalDrawable = drawable;
		} else {
			normalDrawable = getResources().getDrawable(R.drawable.blank_button);
		}

		setGlow(false);

		// Drops the ImageButton background and padding so only the image is drawn, edge to edge.
		setBackgroundDrawable(null);
		setPadding(0, 0, 0, 0);
	}

	/**
	 * Creates drawables for the button's effects.
	 */
	private void createEffectDrawables() {
		// The drawable needs a positive intrinsic width and height, because createBitmap rejects
		// sizes of zero or less.
		Bitmap b = Bitmap.createBitmap(normalDrawable.getIntrinsicWidth(),
				normalDrawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		normalDrawable.setBounds(0,0,normalDrawable.getIntrinsicWidth(),normalDrawable.getIntrinsicHeight());
		Logger.verbose("CalistogaButton", "Bounds: " + normalDrawable.getBounds());
		normalDrawable.draw(c);

		// The immutable copy keeps the plain icon, so the disabled image is not built on top of
		// the glow painted into b below.
		Bitmap original = b.copy(Bitmap.Config.ARGB_8888, false);
		Bitmap alpha = b.extractAlpha();

		// An OUTER blur paints only outside the alpha shape, giving a halo around the icon rather
		// than a blurred icon.
		BlurMaskFilter filter = new BlurMaskFilter(2.0f * (float)Math.PI, BlurMaskFilter.Blur.OUTER);
		Paint paint = new Paint();
		paint.setMaskFilter(filter);
		// ARGB 0xFF3366FF
		paint.setColor(-0xCC9901);
		c.drawBitmap(alpha, 0.0f, 0.0f, paint);

		glowDrawable = new BitmapDrawable(getResources(), b);

		Bitmap semi = BitmapFactory.decodeResource(getResources(), R.drawable.btn_disabled);
		b = original.copy(Bitmap.Config.ARGB_8888, true);
		c = new Canvas(b);
		// The identity matrix draws btn_disabled at its own pixel size from the top-left corner,
		// unscaled to the icon.
		c.drawBitmap(semi, new Matrix(), null);
		disabledDrawable = new BitmapDrawable(getResources(), b);
	}

	/**
	 * Manual handling of drag and drop for the button: passes the event to the drag listener.
	 *
	 * @param event The touch event which has occurred.
	 */
	@Override
	public final void handleTouch(MotionEvent event) {
		// setOnDragListener must have been called first; until then dragListener is null.
		dragListener.onTouch(this, event);
	}

	/**
	 * Check to see whether this button is blank.
	 *
	 * @return True if this button represents a blank, false otherwise.
	 */
	public boolean isBlank() {
		return false;
	}

	/**
	 * Get the LauncherItem represented by this button.
	 * @return The launcher which represents what this button does.
	 */
	public final AbstractLauncher getLauncherItem() {
		return launcherItem;
	}

	/** {@inheritDoc} */
	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
			setImageDrawable(normalDrawable);
		} else {
			if (disabledDrawable == null) {
				// Either effect being missing triggers one build that creates both the glow and
				// the disabled image.
				createEffectDrawables();
			}
			setImageDrawable(disabledDrawable);
		}
	}

	/**
	 * Set whether the button should glow or not.
	 *
	 * @param glowing true if the button should glow, false otherwise
	 */
	public void setGlow(boolean glowing) {
		if (glowing) {
			if (glowDrawable == null) {
				createEffectDrawables();
			}
			setImageDrawable(glowDrawable);
		} else {
			// Turning the glow off also replaces a disabled image with the normal one.
			setImageDrawable(normalDrawable);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener l) {
		Logger.verbose("CalistogaButton", "setOnCreateContextMenuListener " + l);
		super.setOnCreateContextMenuListener(l);
	}

	/**
	 * Set a drag listener for this button.
	 *
	 * @param listener The listener to handle dragging
	 */
	public void setOnDragListener(TouchHandler listener) {
		this.dragListener = listener;
	}

	/** {@inheritDoc} */
	@Override
	public boolean showContextMenu() {
		Logger.verbose("CalistogaButton", "showContextMenu");
		return super.showContextMenu();
	}
}
