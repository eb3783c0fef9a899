package com.cysadex.calistoga.frontend.doodle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.cysadex.calistoga.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The DoodleShape class represents a shape. The shape may be one of 
 * a recognised number of simple shapes or a little more complicated freehand
 * shape. 
 * 
 * The shape is defined with reference to an arbitrary coordinate space.
 */
public final class DoodleShape
{
    private int type = 1;
    private int color = Color.BLACK;
    private int strokeWidth = 5;

    // Sequence number used to order shapes drawn on both devices
    private int order;

    /**
     * Point coordinates are in the doodle space. Lines, ovals and rectangles hold exactly two
     * points, start and finish; types 1 and 5 hold every point received.
     */
    private List points;

    /**
     * Constructor to create a new shape based on some start coordinates.
     * 
     * @param type
     *            The shape type.
     * @param color
     *            The shape color.
     * @param strokeWidth
     *            The stroke width when drawing the shape.
     * @param startCoords
     *            The initial vertex of the shape.
     * @param order
     *            The shape order. This is the sequence number to allow the order
     *            of shapes to be retrieved.
     */
    public DoodleShape(int type, int color, int strokeWidth,
        Point startCoords, int order)
    {
        this.points = new ArrayList();
        this.order = order;
        this.type = type;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.points.add(startCoords);
        // Lines, ovals and rectangles keep a start and a finish point
        if (this.type == 2
            || this.type == 3 || this.type == 4)
        {
            // Start is added twice so that the finish slot exists; addPoint only ever replaces
            // index 1.
            this.points.add(startCoords);
        }
    }

    /**
     * Constructor to create a new shape from a JSON serialised object.
     * 
     * @param shape
     *            The JSON serialised shape.
     * @throws JSONException
     *             If there's a problem deserializing the shape.
     */
    public DoodleShape(JSONArray shape) throws JSONException
    {
        // Layout is [type, color, strokeWidth, order, [[x, y], ...]], matching toJsonArray. The
        // point count is not checked here; draw logs two-point shapes that arrive with another
        // count.
        this.type = shape.getInt(0);
        this.color = shape.getInt(1);
        this.strokeWidth = shape.getInt(2);
        this.order = shape.getInt(3);
        JSONArray jsonPoints = shape.getJSONArray(4);
        this.points = new ArrayList();
        for (int i = 0; i < jsonPoints.length(); i++)
        {
            JSONArray l = jsonPoints.getJSONArray(i);
            this.points.add(new Point(l.getInt(0), l.getInt(1)));
        }
    }

    /**
     * @return The shape serialized as a JSON array.
     */
    public final JSONArray toJsonArray()
    {
        // This put order is the wire layout read by the JSON constructor, so change both together.
        JSONArray shape = new JSONArray();
        // Add all the paint values
        shape.put(this.type);
        shape.put(this.color);
        shape.put(this.strokeWidth);
        shape.put(this.order);
        JSONArray jsonPoints = new JSONArray();
        for (Iterator i = this.points.iterator(); i.hasNext();)
        {
            Point point = (Point) i.next();
            JSONArray p = new JSONArray();
            p.put(point.x);
            p.put(point.y);
            jsonPoints.put(p);
        }
        shape.put(jsonPoints);
        return shape;
    }

    /**
     * Draw the shape onto the supplied canvas.
     * 
     * @param canvas
     */
    public final void draw(Canvas canvas)
    {
        // SRC replaces destination pixels instead of blending, which is what lets type 5 erase.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.BEVEL);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setColor(this.color);
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        switch (this.type)
        {
            case 1: // freehand
            case 2: // line
            {
                Path renderPath = new Path();
                // Needs at least one point, or get(0) throws.
                Point firstPoint = (Point) this.points.get(0);
                renderPath.moveTo(firstPoint.x, firstPoint.y);
                for (Iterator i = this.points.subList(1, this.points.size())
                    .iterator(); i.hasNext();)
                {
                    Point nextPoint = (Point) i.next();
                    renderPath.lineTo(nextPoint.x, nextPoint.y);
                }

                canvas.drawPath(renderPath, paint);
                break;
            }
            case 5:
            {
                // Transparent white drawn with SRC, so the wide stroke erases
                paint.setColor(0x00FFFFFF);
                // Fixed width in doodle units, ignoring strokeWidth.
                paint.setStrokeWidth(120.0F);
                Path renderPath = new Path();
                Point firstPoint = (Point) this.points.get(0);
                renderPath.moveTo(firstPoint.x, firstPoint.y);
                for (Iterator i = this.points.subList(1, this.points.size())
                    .iterator(); i.hasNext();)
                {
                    Point nextPoint = (Point) i.next();
                    renderPath.lineTo(nextPoint.x, nextPoint.y);
                }

                canvas.drawPath(renderPath, paint);
                break;
            }
            case 3: // oval
                if (this.points.size() == 2)
                {
                    Point start = (Point) this.points.get(0);
                    Point finish = (Point) this.points.get(1);
                    canvas.drawOval(new RectF(start.x, start.y, finish.x,
                        finish.y), paint);
                }
                else
                {
                    Logger.warning(DoodleShape.class.getSimpleName(),
                        "Unexpected number of points for oval: points="
                            + this.points.size());
                }
                break;
            case 4: // rectangle
                if (this.points.size() == 2)
                {
                    Point start = (Point) this.points.get(0);
                    Point finish = (Point) this.points.get(1);
                    canvas.drawRect(new RectF(start.x, start.y, finish.x,
                        finish.y), paint);
                }
                else
                {
                    Logger.warning(DoodleShape.class.getSimpleName(),
                        "Unexpected number of points for rectangle: points="
                            + this.points.size());
                }
                break;
            default:
                Logger.warning(DoodleShape.class.getSimpleName(),
                    "Unrecognised shape type: type=" + this.type);
                break;
        }
    }

    /**
     * Add a vertex to the shape.
     * 
     * @param coords
     *            The next vertex of the shape.
     */
    public final void addPoint(Point coords)
    {
        // Types 2 to 4 only move the finish point, so the shape spans from the first touch to the
        // latest.
        switch (this.type)
        {
            case 1:
            case 5:
                // Collect every point for the freehand shape
                this.points.add(coords);
                break;
            case 2:
            case 3:
            case 4:
                /*
                 * For non-freehand shapes we only ever deal with the start and
                 * finish points and the type of shape determines what to do
                 * with the currently stored finish point
                 */
                if (this.points.size() == 2)
                {
                    this.points.set(1, coords);
                }
                else
                {
                    Logger.warning(DoodleShape.class.getSimpleName(),
                        "Unexpected number of points in shape: type="
                            + this.type + ", points=" + this.points.size());
                }
                break;
            default:
                // Something odd has happened somewhere - we're  not dealing
                // with a shape we recognise
                Logger.warning(DoodleShape.class.getSimpleName(),
                    "Unrecognised shape type: type=" + this.type);
                break;
        }
    }

    /**
     * @return The order number
     */
    public final int getOrder()
    {
        return order;
    }
    
    /**
     * @return How the shape is rendered while it is being drawn.
     */
    public final DoodleMode getRenderMode()
    {
        // CUMULATIVE shapes are painted into the view's bitmap as points arrive. PREVIEW_STYLE
        // shapes are repainted over it each frame until finished. Unknown types return UNDEFINED
        // and get neither treatment.
        DoodleMode mode;
        switch (this.type)
        {
            case 1:
            case 5:
                mode = DoodleMode.CUMULATIVE;
                break;
            case 2:
            case 3:
            case 4:
                mode = DoodleMode.PREVIEW_STYLE;
                break;
            default:
                mode = DoodleMode.UNDEFINED;
                break;
        }
        return mode;
    }
}
