/*
 * Lets the user trace a closed freehand outline over a bitmap, drawn as a dashed white stroke with
 * a shadow, with a magnifier while tracing. Touches are collected into the shared static points
 * list until the trace returns within 3 px of its start or the finger lifts after more than 12
 * points; either way the start point is appended to close the loop. onDraw rebuilds a quadratic
 * path from that list on every frame and then draws the magnifier. Once tracing ends, touches go
 * to a pinch detector that changes the canvas scale.
 */
package com.ZalmeVia.Effect.MirrorStyle.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FreeCropView extends View implements View.OnTouchListener {

	
    /**
     * Static, so the bitmap and the points list are shared by every instance; each new view
     * replaces both.
     */
    static Bitmap sourceBitmap;
    private Paint paint;
    public static List<Point> points;
    /**
     * hasStart is set on the first touch; drawing stays true until the outline is closed and then
     * routes touches to scaling.
     */
    boolean hasStart = false;
    boolean drawing = true;
    Point startPoint = null;
    Point lastPoint = null;
    Path path;
    ViewGroup.LayoutParams layoutParams;
    int bitmapWidth, bitmapHeight;
    int screenWidth, screenHeight;
    /**
     * These offsets stay 0 on an axis where the bitmap is larger than the screen.
     */
    int xOffset, yOffset;
    Context context;

    
	public FreeCropView(Context context, Bitmap bitmap) {
		super(context);
		sourceBitmap=bitmap;
		mmatrix = new Matrix();
		zoomPos = new PointF(0, 0);
		bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        if (bitmapWidth <= screenWidth) 
            xOffset = screenWidth - bitmapWidth;
        if (bitmapHeight <= screenHeight) 
            yOffset = screenHeight - bitmapHeight;
        
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 5));
        this.paint.setStrokeWidth(5);
        this.paint.setColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Shadow layers on drawn shapes render on a software layer, so the view is switched to
            // one before the shadow is set.
            setLayerType(LAYER_TYPE_SOFTWARE, paint);
        }
        paint.setShadowLayer(5.5f, 6.0f, 6.0f, 0x80000000);
        
        layoutParams = new ViewGroup.LayoutParams(sourceBitmap.getWidth(),
        		sourceBitmap.getHeight());
        setOnTouchListener(this);
        // Reset here, so any outline from an earlier instance is dropped.
        points = new ArrayList<Point>();
        hasStart = false;
        mScaleGesture = new ScaleGestureDetector(context, new ScaleGesture());
	}
	
	// True when point1 lies within 3 px of point2 and enough points have been drawn.
	private boolean comparepoint(Point point1, Point point2) {
        // Both bounds are strict: with start (100,100), a touch at (102,101) matches but (103,100)
        // does not, and nothing matches before 10 points exist.
        if ((point2.x - 3 < point1.x && point1.x < point2.x + 3) && (point2.y - 3 < point1.y && point1.y < point2.y + 3 && points.size() >= 10)) {
            return true;
        } else {
            return false;
        }
    }
	
	private class ScaleGesture extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scale *= detector.getScaleFactor();
            // Clamped to 0.1–5, so a factor of 1.5 at scale 4 gives 6 and is cut to 5.
            scale = Math.max(0.1f, Math.min(scale, 5.0f));
            invalidate();
            return true;
        }
    }
	
	private boolean zooming = false;
    Paint mpaint = new Paint();

   
    

    
    
    
    
    
    private float scale = 1f;
    private ScaleGestureDetector mScaleGesture;
    private Matrix mmatrix;
    
    
    
    private PointF zoomPos;
	static Bitmap zoomSource;
	
	// Draws a magnified view of the area around the touch position while drawing.
	private void showZoom(Canvas canvas) {
        if (!zooming) 
        {
            // Outside a trace the cache is only built, so getDrawingCache has content once zooming
            // begins.
            buildDrawingCache();
        } 
        else 
        {
            zoomSource = getDrawingCache();
            BitmapShader shader = new BitmapShader(zoomSource,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            mmatrix.reset();
            mmatrix.postScale(2, 2, zoomPos.x, zoomPos.y);
            paint.getShader().setLocalMatrix(mmatrix);
            RectF from = new RectF(zoomPos.x - 50, zoomPos.y - 50, zoomPos.x + 50, zoomPos.y + 50);
            RectF to = new RectF(0, 0, 200, 200);
            // setRectToRect replaces the matrix, mapping the 100 px square centred on the touch
            // onto a 200 px box, which postScale then doubles before it is drawn in the top-left
            // circle.
            mmatrix.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
            mmatrix.postScale(2, 2);
            paint.getShader().setLocalMatrix(mmatrix);
            canvas.drawCircle(200 / 2, 200 / 2, 200 / 2, paint);
        }
    }
	
	
	@Override
    public void onDraw(Canvas canvas) {
        canvas.scale(scale, scale);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        path = new Path();
        boolean firstPoint = true;
        // Only even indices start a segment: with 5 points this gives moveTo p0, quadTo(p2, p3),
        // lineTo p4, so p1 is never used.
        for (int k = 0; k < points.size(); k = k + 2) {
            Point point = points.get(k);
            if (firstPoint) {
                path.moveTo(point.x, point.y);
                firstPoint = false;
            } else if (k < points.size() - 1) {
                Point point2 = points.get(k + 1);
                path.quadTo(point.x, point.y, point2.x, point2.y);
            } else {
                lastPoint = points.get(k);
                path.lineTo(point.x, point.y);
            }
        }
        canvas.drawPath(path, paint);
        showZoom(canvas);
	}
	
	
	
	
	@Override
    public boolean onTouch(View v, MotionEvent event) {
        Point point = new Point();
        // Coordinates are truncated to whole pixels; the magnifier keeps the float values.
        point.x = (int) event.getX();
        point.y = (int) event.getY();
        zoomPos.x = event.getX();
        zoomPos.y = event.getY();
        if (drawing) {
        	 zooming = true;
            if (hasStart) {
                if (comparepoint(startPoint, point)) {
                    points.add(startPoint);
                    drawing = false;
                    zooming = false;
                    done();
                } else {
                    // A point is kept only when x ≤ bitmapWidth and y ≤ bitmapHeight; no lower
                    // bound is checked.
                    if (point.x <= bitmapWidth && point.y <= bitmapHeight) {
                        points.add(point);
                    }
                }
            } else {
                if (point.x <= bitmapWidth && point.y <= bitmapHeight) {
                    points.add(point);
                }
            }
            // The first touch becomes startPoint even when it fell outside the bitmap and was not
            // added.
            if (!hasStart) {
                startPoint = point;
                hasStart = true;
            }
        } else {
            mScaleGesture.onTouchEvent(event);
        }
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastPoint = point;
            // Lifting the finger after more than 12 points, and not already at the start, closes
            // the outline by appending startPoint.
            if (drawing && points.size() > 12 && !comparepoint(startPoint, lastPoint)) {
                drawing = false;
                zooming = false;
                points.add(startPoint);
                done();
            }
        }
        return true;
    }
	
	 /**
	  * Always returns true and changes no state.
	  */
	 public static boolean done() {
		
		 return true;
	 }

}
