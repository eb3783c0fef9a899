/*
 * A horizontal sliding drawer: a handle child rests against the right edge when closed and the
 * left edge when expanded, with the content child laid out just to its right. A DOWN on the handle
 * starts tracking, MOVE events drag the handle through offsetContent, and release turns the
 * tracked velocity into performFling. performFling posts message 1000 to handler, and doAnimation
 * moves the handle one 16 ms frame at a time until closeDrawer or openDrawer snaps it into place.
 * Touch handling, animation and layout share state, position, velocity, acceleration, dragging and
 * animating. Once laid out, a Glass overlay is kept matched to the drawer's on-screen rectangle.
 */
package com.cysadex.calistoga.frontend.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.DrawerHost;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;
import com.alrodor.resource.StyleableIds;

public class CalistogaDrawer extends ViewGroup {
	/**
	 * Resource ids of the handle and content children, resolved in onFinishInflate; outside edit
	 * mode the constructor requires them to be nonzero and different.
	 */
	private int handleId;

	private int contentId;

	/**
	 * Set only by lock(); nothing shown clears it. While set, no events are intercepted and
	 * onTouchEvent consumes all of them.
	 */
	private boolean locked;

	/**
	 * Pixel tolerance for a tap: a slow release within this distance of the resting edge toggles
	 * the drawer.
	 */
	private int tapSlop;

	/** Drawable used if the drawer is closed */
	private Drawable closedDrawable;
	/** Drawable used if the drawer is middle, switching */
	private Drawable midDrawable;
	/** Drawable used if the drawer is open */
	private Drawable openDrawable;
	/** Drawable used if the drawer is locked */
	private Drawable lockedDrawable;

	/**
	 * The code assigns only FULLY_CLOSED or FULLY_EXPANDED here; offsetForState treats any other
	 * value as offset 0.
	 */
	DrawerState state;

	/**
	 * Frame messages use what = 1000; performFling removes pending ones before scheduling, so only
	 * one frame chain runs.
	 */
	final Handler handler = new DrawerHandler(this);
	/**
	 * nextFrameTime advances by a fixed 16 ms per frame, so the schedule does not drift;
	 * lastFrameTime holds the real time of the last step and gives doAnimation its elapsed time.
	 */
	long nextFrameTime;
	long lastFrameTime;

	/**
	 * Whether the user's touch is inside the drawer or not, indicating that they're in the process
	 * of dragging it open or closed
	 */
	private boolean dragging;

	/**
	 * Whether the current animation returns the drawer to the state it was in when the animation
	 * started.
	 */
	boolean returnToCurrentState;

	/**
	 * Whether the drawer is currently animating - i.e. is doing something other than responding to
	 * the user's touches
	 */
	boolean animating;

	/**
	 * The X-offset from the left hand side of the handle to the point on the handle where it was
	 * first pressed.  Used to properly align the end-position of the drawer relative to the user's
	 * touch point.
	 */
	private int touchOffsetX;

	/** The current position of the drawer relative to the left of this view */
	float position;
	/** The current velocity of the drawer */
	float velocity;
	/** The current acceleration of the drawer whilst animating */
	float acceleration;

	/**
	 * Pixel values scaled from dp in the constructor; velocityUnits is the unit passed to
	 * computeCurrentVelocity, so at density 2 velocities are pixels per 2000 ms.
	 */
	private int flingThreshold;
	private int minFlingVelocity;
	private int maxVelocity;
	private int velocityUnits;
	private int maxAnimVelocity;
	private VelocityTracker velocityTracker;

	private View handle;

	/**
	 * Found by the fixed id R.id.handle_img, not handleId; its image shows closed, mid, open or
	 * locked.
	 */
	private ImageView handleImage;

	/**
	 * While true, onTouchEvent forwards events to the content, shifted into its coordinates,
	 * instead of moving the drawer.
	 */
	private boolean contentTouched;

	private View content;

	/**
	 * Whether to re-position the drawer in response to the user just tapping and doing nothing
	 * else, or not
	 */
	private boolean tapToToggle;

	/**
	 * Reused rects, so hit testing and invalidation in touch handling allocate nothing.
	 */
	private final Rect handleRect = new Rect();
	private final Rect invalidRect = new Rect();

	/**
	 * Cached in onLayout; it is 0 before the first layout, so offsetForState and the clamps in
	 * offsetContent assume a zero-width handle until then.
	 */
	private int handleWidth;

	private final Context context;

	private OpenListener openListener;

	private ExpansionListener closeListener;

	private DrawerMarker scrollListener;

	private CloseListener exitListener;

	private boolean useGlass;

	/**
	 * Created lazily in onLayout; released by finish() and setUseGlass.
	 */
	private Glass glass;

	/**
	 * Set by finish() and cleared by resume(); while set, onLayout neither creates nor moves the
	 * glass.
	 */
	private boolean finished;

	public CalistogaDrawer(final Context context) {
		this(context, null, 0);
	}

	public CalistogaDrawer(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads handle and content ids, the tap flag and four required handle drawables from the
	 * styled attributes, then converts the motion thresholds from dp to pixels.
	 */
	public CalistogaDrawer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		state = DrawerState.FULLY_CLOSED;

		// The layout editor gets fixed ids and drawables, starts expanded and uses no glass.
		if (isInEditMode()) {
			useGlass = false;
			tapToToggle = true;
			handleId = R.id.handle;
			contentId = R.id.content;
			state = DrawerState.FULLY_EXPANDED;
			closedDrawable = getResources().getDrawable(R.drawable.handle_l);
			midDrawable = getResources().getDrawable(R.drawable.handle_lr);
			openDrawable = getResources().getDrawable(R.drawable.handle_r);
			lockedDrawable = getResources().getDrawable(R.drawable.handle_locked);
		} else {
			useGlass = true;
			// Attributes are read by position in StyleableIds.themeAttrs: 0 tap flag, 1 handle, 2
			// content, 5 to 8 drawables.
			final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.themeAttrs, defStyle, 0);

			tapToToggle = a.getBoolean(0, true);

			// The default applies only when the attribute is absent, so the zero check catches an
			// attribute explicitly set to 0.
			final int id = a.getResourceId(1, R.id.handle);
			if (id == 0) {
				throw new IllegalArgumentException("The handle attribute is required and must refer "
						+ "to a valid child.");
			}

			final int cid = a.getResourceId(2, R.id.content);
			if (cid == 0) {
				throw new IllegalArgumentException("The content attribute is required and must refer "
						+ "to a valid child.");
			}

			// The same id would make the handle and content one view, which would break layout and
			// drawing.
			if (id == cid) {
				throw new IllegalArgumentException("The content and handle attributes must refer "
						+ "to different children.");
			}
			handleId = id;
			contentId = cid;

			final Drawable ds = a.getDrawable(5);
			if (ds == null) {
				throw new IllegalArgumentException("Must provide drawerSrcL drawable");
			} else {
				closedDrawable = ds;
			}

			final Drawable ms = a.getDrawable(6);
			if (ms == null) {
				throw new IllegalArgumentException("Must provide drawerSrcLR drawable");
			} else {
				midDrawable = ms;
			}

			final Drawable os = a.getDrawable(7);
			if (os == null) {
				throw new IllegalArgumentException("Must provide drawerSrcR drawable");
			} else {
				openDrawable = os;
			}

			final Drawable ls = a.getDrawable(8);
			if (ls == null) {
				throw new IllegalArgumentException("Must provide drawerSrcLocked drawable");
			} else {
				lockedDrawable = ls;
			}

			// The TypedArray is recycled only after every index has been read; it must not be used
			// past this point.
			a.recycle();
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		final float dense = metrics.density;

		// Adding 0.5 before truncation rounds to the nearest pixel: at density 1.5, 6 dp gives
		// 9.5, so 9 px, and 200 dp gives 300.5, so 300 px.
		tapSlop = (int) (6 * dense + 0.5F);
		minFlingVelocity = (int) (100 * dense + 0.5F);
		maxVelocity = (int) (150 * dense + 0.5F);
		flingThreshold = (int) (200 * dense + 0.5F);
		maxAnimVelocity = (int) (2000 * dense + 0.5F);
		velocityUnits = (int) (1000 * dense + 0.5F);

		setAlwaysDrawnWithCacheEnabled(false);
	}

	/**
	 * @return the number of pixels from the left hand side of the CalistogaDrawer which the drawer
	 *         must be translated by
	 */
	final int offsetForState(final DrawerState state, final int cartesianY) {
		// Gives how far a handle left edge of cartesianY lies from the resting position of state.
		// Example: width 480 and handleWidth 40 put the closed rest at 440, so cartesianY 400
		// gives -40 for FULLY_CLOSED and 400 for FULLY_EXPANDED.
		int offset;
		switch (state) {
			case FULLY_EXPANDED:
				offset = cartesianY;
				break;

			case FULLY_CLOSED:
				offset = cartesianY - (getWidth() - handleWidth);
				break;

			default:
				offset = 0;
				break;
		}
		return offset;
	}

	/**
	 * Offset only the contents of the drawer.
	 *
	 * Moves contents of drawer from x offset to x offset + offset, making sure we don't end up
	 * off-screen.
	 *
	 * @param offset Amount to move the drawer contents by
	 */
	private void offsetContent(final int offset) {
		// Moves only the handle; while dragging or animating, dispatchDraw draws the content
		// relative to the handle, so the content follows.
		final View handle = this.handle;
		final int oldLeft = handle.getLeft();
		int newLeft = offset;
		int change = newLeft - oldLeft;

		// Clamps newLeft to the range 0 to width minus handleWidth. Example: width 480,
		// handleWidth 40, oldLeft 400, offset 470 gives change 70, over the limit 40, so newLeft
		// becomes 440 and change 40.
		if (offset < 0) {
			newLeft = 0;
			change = newLeft - oldLeft;
		} else if (change > (getRight() - getLeft()) - handleWidth - oldLeft) {
			newLeft = (getRight() - getLeft()) - handleWidth;
			change = newLeft - oldLeft;
		}

		handle.offsetLeftAndRight(change);

		// Repaints the new handle rect, the old one shifted back by change, and the full-height
		// strip the content covered beside the old handle, leaving no stale pixels.
		final Rect frame = handleRect;
		final Rect region = invalidRect;
		handle.getHitRect(frame);
		region.set(frame);
		region.union(frame.left - change, frame.top, frame.right - change, frame.bottom);
		region.union(frame.right - change, 0, (frame.right - change) + content.getWidth(), getHeight());
		invalidate(region);
	}

	/**
	 * d is the signed distance from the current state's resting position; d*vel >= 0 means the
	 * motion leads away from that position or is zero.
	 */
	private void performFling(final int pos, final float vel, final boolean always) {
		position = pos;
		velocity = vel;

		final float velocity = Math.abs(vel);

		final int d = offsetForState(state, pos);
		Logger.verbose("CalistogaDrawer", "performFling p=" + pos + " v=" + vel + " d=" + d);

		final boolean soThrowingAway = (d * vel >= 0);

		// Without always, a slow fling, one heading back, or one starting at rest returns the
		// drawer: acceleration points back toward rest. Otherwise it accelerates along vel toward
		// the other state. Example: closed, width 480, handle 40, pos 300 gives d -140; vel -500
		// above threshold 200 accelerates left at -maxAnimVelocity, opening.
		if (!always && (!(velocity > flingThreshold) || !soThrowingAway || !(d != 0))) {
			acceleration = -maxAnimVelocity * Math.signum(d);
			// Velocity that opposes the chosen acceleration is dropped, so the drawer never
			// overshoots away before turning.
			if (soThrowingAway) {
				this.velocity = 0;
			}
			returnToCurrentState = true;
		} else {
			acceleration = maxAnimVelocity * Math.signum(vel);
			if (!soThrowingAway) {
				this.velocity = 0;
			}
			returnToCurrentState = false;
		}

		// When d is 0 and the motion is zero, both values are zero and nothing would move; this
		// small rightward push, toward the closed side, lets doAnimation reach a settle test.
		if (acceleration == 0 && this.velocity == 0) {
			acceleration = maxAnimVelocity / 5;
		}

		Logger.verbose("CalistogaDrawer", "ReturnToCurrentState " + returnToCurrentState);

		// The first frame runs 16 ms from now; removing pending message 1000 first stops two frame
		// chains from running at once.
		lastFrameTime = SystemClock.uptimeMillis();
		nextFrameTime = lastFrameTime + 16;
		animating = true;
		handler.removeMessages(1000);
		handler.sendMessageAtTime(handler.obtainMessage(1000), nextFrameTime);

		Logger.verbose("CalistogaDrawer", "animation started");

		// Release the drawer from following the user's fingers
		Logger.verbose("CalistogaDrawer", "stopTracking");
		// Tracking ends here: the handle is unpressed, drags stop and the tracker is returned to
		// its pool.
		handle.setPressed(false);

		dragging = false;

		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Advance the drawer animation by one frame, settling the drawer once it reaches a final state.
	 */
	final void doAnimation() {
		// Steps the motion with s = s0 + v*t + a*t*t/2 and v = v0 + a*t. Example: v 0, a 2000,
		// elapsed 0.016 s moves the handle 0.256 px and leaves v at 32.
		if (animating) {
			final float oldPosition = position;
			final long now = SystemClock.uptimeMillis();
			final float elapsed = (now - lastFrameTime) / 1000.0F;
			final float pos = position;
			final float vel = velocity;
			final float acc = acceleration;
			position = pos + vel * elapsed + 0.5F * acc * elapsed * elapsed;
			velocity = elapsed * acc + vel;
			lastFrameTime = now;

			final float moved = Math.abs(position - oldPosition);

			// Settles when a resting point is closer than the distance just moved. The state test
			// stops a fling away from the current state from snapping straight back; on a return,
			// either end may settle.
			if (Math.abs(offsetForState(DrawerState.FULLY_CLOSED, (int) position)) < moved
					&& (returnToCurrentState || state != DrawerState.FULLY_CLOSED)) {
				animating = false;
				closeDrawer();
				Logger.info("CalistogaDrawer", "Drawer closed");
			} else if (Math.abs(offsetForState(DrawerState.FULLY_EXPANDED, (int) position)) < moved
					&& (returnToCurrentState || state != DrawerState.FULLY_EXPANDED)) {
				animating = false;
				openDrawer();
				Logger.info("CalistogaDrawer", "Drawer Opened");
			} else {
				// Not settled yet: move the handle and schedule the next frame on the fixed 16 ms
				// grid.
				offsetContent((int) position);
				nextFrameTime += 16;
				handler.sendMessageAtTime(handler.obtainMessage(1000), nextFrameTime);
			}
		}
	}

	private void snapToState(final DrawerState target) {
		final View handle = this.handle;

		if (target == DrawerState.FULLY_EXPANDED) {
			// The handle is shifted by its distance from the target left edge, 0 for expanded or
			// width minus handleWidth for closed; requestLayout then lets onLayout place the
			// content for the state.
			handle.offsetLeftAndRight(-handle.getLeft());
		} else if (target == DrawerState.FULLY_CLOSED) {
			handle.offsetLeftAndRight((getRight() - getLeft()) - handleWidth - handle.getLeft());
		}

		invalidate();
		requestLayout();
	}

	/**
	 * Start CalistogaDrawer following the user's fingers
	 */
	private void startTracking() {
		// Setting animating false makes doAnimation ignore frames already queued.
		dragging = true;
		animating = false;

		velocityTracker = VelocityTracker.obtain();
	}

	/** Collapse the CalistogaDrawer */
	final void closeDrawer() {
		snapToState(DrawerState.FULLY_CLOSED);

		// Content is hidden and its drawing cache dropped; the listener fires only on a real
		// change, while analytics is tracked on every call.
		content.setVisibility(GONE);
		content.destroyDrawingCache();
		handleImage.setImageDrawable(closedDrawable);
		if (state != DrawerState.FULLY_CLOSED) {
			state = DrawerState.FULLY_CLOSED;
			if (closeListener != null) {
				closeListener.onExpansionChanged();
			}
		}

		Analytics.track("Drawer closed");
	}

	/** Expand the CalistogaDrawer */
	final void openDrawer() {
		snapToState(DrawerState.FULLY_EXPANDED);

		// Content becomes visible so dispatchDraw draws it in place; onOpen fires only when the
		// state actually changes.
		content.setVisibility(VISIBLE);
		handleImage.setImageDrawable(openDrawable);
		if (state != DrawerState.FULLY_EXPANDED) {
			state = DrawerState.FULLY_EXPANDED;
			if (openListener != null) {
				openListener.onOpen();
			}
		}

		Analytics.track("Drawer open");
	}

	/** Resume using this object (i.e. after losing / regaining focus) */
	public final void resume() {
		finished = false;
	}

	/**
	 * Tidy up anything related to the drawer which needs to be tidied up before a soft-closure of
	 * Dialler.
	 */
	public final void finish() {
		Logger.verbose("CalistogaDrawer", "finish");
		finished = true;
		if (glass != null) {
			glass.dismiss();
			glass = null;
		}
	}

	/**
	 * Expand the CalistogaDrawer, and map the fingers onto it so that dragging it around works as
	 * expected
	 */
	public final void expandDrawer() {
		openDrawer();
		invalidate();
		requestLayout();
		// Beyond openDrawer, announces the change to accessibility services.
		sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
	}

	/**
	 * Collapse the CalistogaDrawer, and stop it from following the fingers
	 */
	public final void collapseDrawer() {
		closeDrawer();
		invalidate();
		requestLayout();
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		// The handle is always drawn. While dragging or animating the content is GONE, so its
		// cached bitmap is drawn at the handle's right edge, or the live view is drawn shifted by
		// the handle's left when there is no cache.
		final long drawingTime = getDrawingTime();
		final View handle = this.handle;
		drawChild(canvas, handle, drawingTime);

		if (dragging || animating) {
			final Bitmap cache = content.getDrawingCache();
			if (cache != null) {
				canvas.drawBitmap(cache, handle.getRight(), 0, null);
			} else {
				canvas.save();
				canvas.translate(handle.getLeft(), 0);
				drawChild(canvas, content, drawingTime);
				canvas.restore();
			}
		} else if (state != DrawerState.FULLY_CLOSED) {
			drawChild(canvas, content, drawingTime);
		}
	}

	/**
	 * Shows the locked image; lock is one-way in the code shown.
	 */
	public final void lock() {
		handleImage.setImageDrawable(lockedDrawable);
		locked = true;
	}

	public final boolean isOpen() {
		return state != DrawerState.FULLY_CLOSED;
	}

	@Override
	protected void onFinishInflate() {
		// Throws if a child is missing; the handle starts with the mid image and the content
		// starts hidden.
		handle = findViewById(handleId);
		handleImage = (ImageView) findViewById(R.id.handle_img);
		if (handle == null) {
			throw new IllegalArgumentException("The handle attribute is must refer to an existing child.");
		}
		handleImage.setImageDrawable(midDrawable);
		handle.invalidate();

		content = findViewById(contentId);
		if (content == null) {
			throw new IllegalArgumentException("The content attribute is must refer to an existing child.");
		}

		content.setVisibility(GONE);

		// The layout editor fills the gallery with six sample buttons.
		if (isInEditMode()) {
			final GalleryAdapter out = new GalleryAdapter(context);

			final CalistogaButton map = new CalistogaButton(context, R.drawable.map);
			final CalistogaButton pictures = new CalistogaButton(context, R.drawable.pictures);
			final CalistogaButton prod = new CalistogaButton(context, R.drawable.prod);
			final CalistogaButton camera = new CalistogaButton(context, R.drawable.camera);
			final CalistogaButton contacts = new CalistogaButton(context, R.drawable.contacts);
			final CalistogaButton exit = new CalistogaButton(context, R.drawable.doodle_drawer);

			out.addButton(map);
			out.addButton(pictures);
			out.addButton(prod);
			out.addButton(camera);
			out.addButton(contacts);
			out.addButton(exit);

			final Gallery gallery = (Gallery) findViewById(R.id.gallery);
			gallery.setAdapter(out);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		boolean result = false;
		if (locked) {
			result = false;
		} else if (dragging) {
			result = true;
		} else {

			final int action = event.getAction();

			final float x = event.getX();
			final float y = event.getY();

			// handle_close's hit rect is in its parent's coordinates; adding the handle's top-left
			// maps it into this view when the exit view sits directly inside the handle.
			final Rect hidden = new Rect();
			final View exit = findViewById(R.id.handle_close);
			exit.getHitRect(hidden);

			final Rect frame = handleRect;
			final View handle = this.handle;
			handle.getHitRect(frame);

			hidden.offset(frame.left, frame.top);

			final Rect contentRect = new Rect();
			this.content.getHitRect(contentRect);

			// A hit on the exit view notifies exitListener and intercepts, so children never see
			// it.
			if (hidden.contains((int) x, (int) y)) {
				Logger.verbose("CalistogaDrawer", "exit button hit");
				if (exitListener != null) {
					exitListener.onClose();
				}
				result = true;
			} else if (!frame.contains((int) x, (int) y) || !(action == MotionEvent.ACTION_DOWN)) {
				if (action == MotionEvent.ACTION_DOWN) {
					contentRect.contains((int) x, (int) y);
				}
			} else {
				handle.setPressed(true);

				// Outside an animation, the content is measured and laid out beside the handle and
				// its drawing cache built before it is hidden again, so dispatchDraw has a bitmap
				// to slide.
				if (!animating) {
					final View content = this.content;

					// TODO: Why does this need to be done?
					final int width = (getRight() - getLeft()) - handle.getWidth();
					content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec
							.makeMeasureSpec(getBottom() - getTop(), View.MeasureSpec.EXACTLY));

					final int cright = handle.getWidth() + content.getMeasuredWidth();
					content.layout(handle.getWidth(), 0, cright, content.getMeasuredHeight());

					ViewTreeObserver vto = content.getViewTreeObserver();
					// Pre-draw listeners run first, so the cache reflects a ready tree.
					vto.dispatchOnPreDraw();
					content.buildDrawingCache();
					content.setVisibility(GONE);
				}

				// The finger's offset inside the handle, so MOVE keeps that point under the
				// finger. Example: handle left 440 and touch x 450 give 10; moving to x 300 puts
				// the handle left at 290.
				touchOffsetX = (int) x - handle.getLeft();

				// startTracking must come first, since it creates the tracker this movement is
				// added to.
				startTracking();
				velocityTracker.addMovement(event);
				result = true;
			}
		}
		return result;
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// Skipped while dragging, or layout would reset the handle position offsetContent set.
		if (!dragging) {
			final int width = r - l;

			final View handle = this.handle;
			final int childWidth = handle.getMeasuredWidth();

			final View content = this.content;

			final int left;
			switch (state) {
				case FULLY_EXPANDED:
					left = 0;
					break;
				default:
					left = width - childWidth;
					break;
			}
			final int cright = left + childWidth + content.getMeasuredWidth();
			content.layout(left + childWidth, 0, cright, content.getMeasuredHeight());

			handle.layout(left, 0, left + childWidth, 0 + handle.getMeasuredHeight());
			handleWidth = handle.getWidth();

			// The glass is made once, when the width is known: x puts the drawer against the right
			// edge of the screen, and y centres it on the stored drawer y. The context must
			// implement DrawerHost.
			if (getWidth() != 0 && useGlass && !finished) {
				if (glass == null) {
					DrawerPositioner dp = new DrawerPositioner(context);
					int oldY = dp.getDrawerY();

					int y = oldY - (getHeight() / 2);
					int x = getResources().getDisplayMetrics().widthPixels - getWidth();
					glass = new Glass(context, this, new Rect(0, 0, 100, 100));
					((DrawerHost) context).getDrawer().reposition(x, y);
					glass.setOffset(new Point(x, y));
				}
				// The glass covers the visible area from the handle's left edge, and also past its
				// left padding when closed.
				Rect rect = new Rect();
				getGlobalVisibleRect(rect, new Point());
				rect.left += left;
				if (!isOpen()) {
					rect.left += handle.getPaddingLeft();
				}

				glass.setRect(rect);
			}
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		// Content width comes from the spec size, so UNSPECIFIED specs are rejected.
		if (widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED) {
			throw new RuntimeException("CalistogaDrawer cannot have UNSPECIFIED dimensions");
		}

		final View handle = this.handle;
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		// Example: a spec width of 480 and a 40 px handle give the content exactly 440 px.
		final int width = widthSpecSize - handle.getMeasuredWidth();

		content.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec
				.makeMeasureSpec(heightSpecSize, View.MeasureSpec.EXACTLY));
		setMeasuredDimension(widthSpecSize, heightSpecSize);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean result;
		// A locked drawer consumes every event and does nothing.
		if (locked) {
			result = true;
		} else {
			int action = event.getAction();
			// Events of any pointer but the first, and pointer-up events, are not handled.
			int pIndex = action & MotionEvent.ACTION_POINTER_ID_MASK;
			if (pIndex != 0 || action == MotionEvent.ACTION_POINTER_UP) {
				result = false;
			} else {
				if (dragging) {
					if (!contentTouched) {
						velocityTracker.addMovement(event);
						switch (action) {
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_UP:
								// Vertical speed is capped at maxVelocity and combined with
								// horizontal speed by hypot, taking the horizontal sign. Example:
								// x -300, y 400, cap 150 gives -335.4.
								final VelocityTracker tracker = velocityTracker;
								tracker.computeCurrentVelocity(velocityUnits);

								final float yVel = tracker.getYVelocity();

								final float hVel = tracker.getXVelocity();
								boolean neg = hVel < 0;
								float absYVel = (yVel < 0) ? -yVel : yVel;
								if (absYVel > maxVelocity) {
									absYVel = maxVelocity;
								}

								float overallVel = (float) Math.hypot(hVel, absYVel);

								if (neg) {
									overallVel = -overallVel;
								}
								Logger.verbose("CalistogaDrawer", "Velocity " + overallVel);

								final int ht = handle.getLeft();

								// A slow release near the resting edge is a tap; with tapToToggle,
								// a forced fling at a fifth of maxAnimVelocity heads for the other
								// state, rightward to close or leftward to open.
								if (Math.abs(overallVel) < minFlingVelocity) {

									if ((state == DrawerState.FULLY_EXPANDED && Math.abs(ht) < tapSlop)
											|| (state == DrawerState.FULLY_CLOSED && Math.abs(ht
											- ((getRight() - getLeft()) - handleWidth)) < tapSlop)) {
										Logger.verbose("CalistogaDrawer", "tap");
										if (tapToToggle) {
											playSoundEffect(SoundEffectConstants.CLICK);
											Logger.debug("CalistogaDrawer", "User tapped on drawer");
											switch (state) {
												case FULLY_EXPANDED:
													Logger.debug("CalistogaDrawer", "Animating drawer close");

													startTracking();
													performFling(ht, maxAnimVelocity / 5, true);
													break;
												case FULLY_CLOSED:
													Logger.debug("CalistogaDrawer", "Animating drawer open");

													startTracking();

													performFling(ht, -maxAnimVelocity / 5, true);
													break;
												default:
													break;
											}
										} else {
											// Any other release settles by speed and direction in
											// performFling.
											performFling(ht, overallVel, false);
										}
									} else {
										performFling(ht, overallVel, false);
									}
								} else {
									performFling(ht, overallVel, false);
								}

								break;
							case MotionEvent.ACTION_MOVE:
								// The handle follows the finger; offsetContent does the clamping.
								offsetContent((int) event.getX() - touchOffsetX);
								break;
							default:
								break;
						}
					}
				}

				// Content gestures reach the content in its own coordinates; on release, a fast
				// horizontal velocity flings the gallery, which then reselects its earlier item if
				// it is in range.
				if (contentTouched) {
					velocityTracker.addMovement(event);
					event.offsetLocation(-content.getLeft(), 0);

					content.dispatchTouchEvent(event);

					if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
							|| action == MotionEvent.ACTION_OUTSIDE) {
						contentTouched = false;

						final VelocityTracker tracker = velocityTracker;
						tracker.computeCurrentVelocity(velocityUnits);

						final float overallVel = tracker.getXVelocity();

						if (velocityTracker != null) {
							velocityTracker.recycle();
							velocityTracker = null;
						}

						if (Math.abs(overallVel) > minFlingVelocity) {
							final Gallery gallery = (Gallery) findViewById(R.id.gallery);

							final int selectedItem = gallery.getSelectedItemPosition();

							if (overallVel < 0) {
								gallery.onFling(event, event, overallVel, 0);
							} else {
								gallery.onFling(event, event, overallVel, 0);
							}

							if (!(selectedItem >= gallery.getCount()) && !(selectedItem < 0)) {
								gallery.setSelection(selectedItem, true);
							}
						}
					}
				}

				// The default handling applies only when no drag, animation or content gesture is
				// active.
				if (!dragging && !animating && !contentTouched) {
					result = super.onTouchEvent(event);
				} else {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Register a callback to be invoked when the drawer is closed.
	 *
	 * @param onDrawerCloseListener The callback that will be invoked
	 */
	public void setOnDrawerCloseListener(final ExpansionListener onDrawerCloseListener) {
		closeListener = onDrawerCloseListener;
	}

	/**
	 * Register a callback to be invoked when the drawer's exit button is hit.
	 *
	 * @param onDrawerExitListener The callback that will be invoked
	 */
	public void setOnDrawerExitListener(final CloseListener onDrawerExitListener) {
		exitListener = onDrawerExitListener;
	}

	/**
	 * Register a callback to be invoked when the drawer is opened.
	 *
	 * @param onDrawerOpenListener The callback that will be invoked
	 */
	public void setOnDrawerOpenListener(final OpenListener onDrawerOpenListener) {
		openListener = onDrawerOpenListener;
	}

	/**
	 * Register a scroll listener for the drawer.
	 *
	 * @param onDrawerScrollListener The listener to store
	 */
	public void setOnDrawerScrollListener(final DrawerMarker onDrawerScrollListener) {
		// Stored only; the code shown never calls it.
		scrollListener = onDrawerScrollListener;
	}

	/**
	 * Enable or disable drawing a glass layer above the drawer.
	 *
	 * @param b Whether to render using glass
	 */
	public void setUseGlass(final boolean b) {
		// Dismissing the current glass means onLayout makes a new one when useGlass is true and
		// the drawer is not finished.
		useGlass = b;
		if (glass != null) {
			glass.dismiss();
			glass = null;
		}
	}
}
