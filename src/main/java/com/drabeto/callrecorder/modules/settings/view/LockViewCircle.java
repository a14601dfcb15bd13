package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One dot of the pattern grid in LockView_New. It draws a ring, filled while the finger has
 * passed it, red while a wrong pattern is shown.
 */
public class LockViewCircle extends View {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_SELECTED = 1;
    public static final int STATE_ERROR = 2;

    /**
     * The dot's number in the pattern value, 1 to 9 row by row.
     */
    public final int number;
    /**
     * The state is one of the three constants above. It sets the color and the size of the inner
     * dot.
     */
    private int state = STATE_NORMAL;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockViewCircle(Context context, int number) {
        super(context);
        this.number = number;
    }

    public void setState(int state) {
        this.state = state;
        // This redraws at once, since the state alone decides the look.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Keeping 4 px inside the half-size leaves room for the stroke. For example, a 60 x 60 dot
        // has radius 26, and its 4 px stroke reaches out to 28.
        float radius = Math.min(cx, cy) - 4;
        int color = state == STATE_ERROR ? Color.RED : state == STATE_SELECTED ? Color.GREEN : Color.WHITE;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        // The inner fill is radius / 5 while untouched and radius / 2 otherwise; with radius 26
        // that is 5.2 or 13.
        canvas.drawCircle(cx, cy, state == STATE_NORMAL ? radius / 5 : radius / 2, paint);
    }

    /**
     * Callbacks of the pattern view. In check mode onPatternChecked comes first, then
     * onPatternConfirmed (right) or onPatternError (wrong). In set-up mode onPatternDrawn reports
     * the first drawing, then onPatternConfirmed (the second matches) or onPatternError (it does
     * not; the first drawing is kept).
     */
    public interface LockViewListener {
        void onPatternChecked(boolean isCorrect, String pin);

        void onPatternDrawn(String pattern);

        void onPatternBack();

        void onPatternCleared();

        void onPatternError(String pin, long time);

        void onPatternConfirmed(String pattern);
    }
}
