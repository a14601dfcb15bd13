/*
 * Draws a circle filled with #3FC984 sized to the view width and, on top of it, a white stroke
 * path for a two-part tick. When firstStroke is set, onDraw appends a segment from the start point
 * to the end point. When secondStroke is set, it adds a line on to the mid point and then strokes
 * the whole path.
 */
package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import app.core.AppContext;
import app.core.MediaUtils;

public class TickView extends View {

    private Paint strokePaint;
    private Paint fillPaint;

    private boolean firstStroke;
    private boolean secondStroke;

    private Path path;

    private int viewWidth;
    private int viewHeight;

    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float midX;
    private float midY;

    private boolean highlighted;

    private Handler handler;

    private TickListener listener;

    public TickView(Context context) {
        this(context, null);
    }

    public TickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler();
        init();
    }

    private void init() {
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        // dpToPx turns the 2 dp width into pixels for the screen density.
        strokePaint.setStrokeWidth(MediaUtils.dpToPx(AppContext.getContext(), 2.0F));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.parseColor("#3FC984"));

        path = new Path();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize takes the parent's size for both EXACTLY and AT_MOST specs, so
        // wrap_content fills the space offered; the suggested minimum applies only to UNSPECIFIED.
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle is centred with a radius of half the width, so a view wider than it is tall
        // is clipped: 100 by 60 px gives centre (50, 30) and radius 50.
        canvas.drawColor(Color.TRANSPARENT);
        //绘制圆
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, viewWidth / 2f, fillPaint);
        // path is never reset, so each draw with firstStroke set adds the same segment again as a
        // new subpath.
        if (firstStroke) {
            //绘制对勾第一笔
            path.moveTo(startX, startY);
            path.lineTo(endX, endY);
        }
        if (secondStroke) {
            //绘制对勾第二笔
            path.lineTo(midX, midY);
        }
        canvas.drawPath(path, strokePaint);
        if (highlighted) {

        }
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public interface TickListener {

    }
}
