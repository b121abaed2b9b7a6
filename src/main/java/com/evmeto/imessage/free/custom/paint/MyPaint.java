package com.evmeto.imessage.free.custom.paint;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A canvas of strokes. With touch active the finger draws new strokes in the current colour;
 * every stroke is drawn with the current brush size. Without touch it only shows the strokes
 * given to it, the whole drawing shrunk to fit when it reaches past the view.
 */
public class MyPaint extends View {
    /**
     * This list is shared. getStrokes returns it as is, setArrPointPaint adopts the caller's list
     * without copying, and touch drawing adds to whichever list is current.
     */
    private ArrayList<PaintStroke> strokes = new ArrayList<>();
    private PaintStroke currentStroke;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean touchActive = true;
    private int color = Color.BLACK;
    /**
     * The brush size is not stored per stroke. Changing it redraws every stroke at the new width.
     */
    private int brushSize = 10;

    public interface OnPaintDrawnListener {
        void onPaintDrawn();
    }

    public MyPaint(Context context) {
        this(context, null);
    }

    public MyPaint(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setTouchActive(boolean touchActive) {
        this.touchActive = touchActive;
    }

    /**
     * Only strokes started afterwards take the new colour, so nothing needs redrawing.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
        invalidate();
    }

    public int getBrushSize() {
        return brushSize;
    }

    public ArrayList<PaintStroke> getStrokes() {
        return strokes;
    }

    public void setArrPointPaint(ArrayList<PaintStroke> strokes) {
        this.strokes = strokes;
        invalidate();
    }

    /**
     * Replays the strokes set with setArrPointPaint with the given brush size. The listener is
     * called from the view's queue, once the strokes are in place for the next draw.
     */
    public void drawPoints(int size, final OnPaintDrawnListener listener) {
        setBrushSize(size);
        post(new Runnable() {
            @Override
            public void run() {
                // The listener must be non-null.
                listener.onPaintDrawn();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchActive) {
            // Returning false lets the touch go on to the views underneath.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each stroke keeps the colour that was current when the finger went down.
                currentStroke = new PaintStroke(color);
                strokes.add(currentStroke);
                currentStroke.addPoint(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up event without a preceding down, for example when touch was turned
                // on mid-gesture, is ignored.
                if (currentStroke != null) {
                    // A move event can batch several points since the last one. Adding them keeps
                    // fast strokes from turning into straight segments.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        currentStroke.addPoint(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    currentStroke.addPoint(event.getX(), event.getY());
                }
                break;
            default:
                // Other actions, such as cancel, are not consumed and leave the stroke as it is.
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the display mode shrinks the drawing. While drawing, touch and drawn points share
        // one scale.
        float scale = touchActive ? 1 : fitScale();
        canvas.save();
        canvas.scale(scale, scale);
        paint.setStrokeWidth(brushSize);
        for (PaintStroke stroke : strokes) {
            ArrayList<Float> points = stroke.getPoints();
            // Empty strokes are skipped because the first point is read unchecked below.
            if (points.isEmpty()) {
                continue;
            }
            path.reset();
            path.moveTo(points.get(0), points.get(1));
            // a single point still gets a dot
            path.lineTo(points.get(0) + 0.1f, points.get(1));
            // Points come in x, y pairs. addPoint always adds both, so i + 1 is always in range.
            for (int i = 2; i < points.size(); i += 2) {
                path.lineTo(points.get(i), points.get(i + 1));
            }
            paint.setColor(stroke.getColor());
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }

    /**
     * 1, or less when the strokes (with half a brush around them) reach past the view.
     */
    private float fitScale() {
        float right = 0, bottom = 0;
        for (PaintStroke stroke : strokes) {
            ArrayList<Float> points = stroke.getPoints();
            for (int i = 0; i < points.size(); i += 2) {
                // For example, a point at x 590 with brush 20 reaches 600. In a view 300 wide the
                // scale is then 0.5.
                right = Math.max(right, points.get(i) + brushSize / 2f);
                bottom = Math.max(bottom, points.get(i + 1) + brushSize / 2f);
            }
        }
        // With no strokes or an unmeasured view the drawing is not scaled. Scaling is from the
        // origin, so only the right and bottom edges count.
        if (getWidth() == 0 || getHeight() == 0 || right == 0 || bottom == 0) {
            return 1;
        }
        // The scale is capped at 1, so a small drawing is never enlarged.
        return Math.min(1, Math.min(getWidth() / right, getHeight() / bottom));
    }
}
