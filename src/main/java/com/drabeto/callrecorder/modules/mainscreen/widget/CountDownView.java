/*
 * Draws a round countdown badge. After start it shows a seconds count that a Handler ticks from 2
 * down to 0, once per second. At zero it runs a ValueAnimator that shrinks a ring around the badge
 * and then notifies the listener. applyStyle supplies the colors, text size and ring duration, and
 * it belongs before start because start reads durationMs when building the animator. Nothing is
 * drawn until start sets active.
 */
package com.drabeto.callrecorder.modules.mainscreen.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.core.AppContext;
import app.core.MediaUtils;

/**
 * 倒计时 View
 */
public class CountDownView extends View {

    private final Rect textBounds = new Rect();

    private Paint textPaint;
    private Paint arcPaint;
    private Paint circlePaint;

    /**
     * Insets the ring's bounds from the view edge so the 2dp arc stroke is not cut off at the
     * border.
     */
    private int inset = MediaUtils.dpToPx(AppContext.getContext(), 4f);

    private int sweepAngle;
    private int secondsLeft;

    private boolean active;

    private ValueAnimator animator;

    private int durationMs;

    /**
     * Each message is one second. It decrements the count and redraws, then either schedules the
     * next tick or, at zero, starts the ring animation. Starting from 2, that gives two ticks
     * before the ring begins.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            secondsLeft--;
            invalidate();
            if (secondsLeft > 0){
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                animator.start();
            }
        }
    };

    public CountDownView(Context context) {
        this(context, null);
        initPaints();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(MediaUtils.dpToPx(AppContext.getContext(), 2f));
        arcPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (active){
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, circlePaint);
            // The arc starts at the top (-90 degrees). The animator moves the sweep from -360
            // toward 0, so the full ring shrinks counterclockwise over durationMs.
            canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), -90f, sweepAngle, false, arcPaint);
            String text = (secondsLeft > 0) ? secondsLeft + " s" : "skip";
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Text bounds are measured from the baseline origin, so subtracting their exact center
            // from the view's center centers the text both ways.
            canvas.drawText(text, getWidth() / 2 - textBounds.exactCenterX(), getHeight() / 2 - textBounds.exactCenterY(), textPaint);
        }
    }

    /**
     * Resets the count to 2 and the ring to full, builds the shrinking animator from the stored
     * durationMs, and posts the first one-second tick.
     */
    public void start() {
        active = true;
        secondsLeft = 2;
        sweepAngle = 360;

        animator = ValueAnimator
                .ofInt(360, 0)
                .setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer) animation.getAnimatedValue();
                sweepAngle = -animatedValue;
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callBack != null) {
                    callBack.onFinished();
                }
            }
        });

        invalidate();

        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view that leaves its window stops ticking and calls back no more.
        handler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

        /**
         * Stores the ring duration for the next start and sets the three paints. textSize is in
         * pixels, as Paint.setTextSize takes it.
         */
        public void applyStyle(int circleColor, int arcColor, int textSize, int durationMs) {
        this.durationMs = durationMs;

        circlePaint.setColor(circleColor);
        arcPaint.setColor(arcColor);
        textPaint.setTextSize(textSize);
    }

    public interface CountDownEndListener {
        void onFinished();
    }

    public void setCallBack(CountDownEndListener callBack) {
        this.callBack = callBack;
    }

    private CountDownEndListener callBack;

    /**
     * True only while ticks are still pending. It is false before start and once the count reaches
     * 0 and the ring runs.
     */
    public boolean hasSecondsLeft() {
        return secondsLeft > 0;
    }

}
