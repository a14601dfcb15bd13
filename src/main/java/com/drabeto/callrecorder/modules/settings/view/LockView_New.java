/*
 * Owns nine dots and a back text, and lays them out as a square grid with the text below it.
 * Touches on the grid build an ordered list of dots entered. On finger-up patternDone joins their
 * numbers and either compares the result with pwdValue (check mode) or runs the two-step set-up
 * through firstPattern, reporting each outcome to the listener. A wrong result turns the dots red
 * and posts clearError, which resets the grid after a second unless a new touch resets it first.
 * The listener must be set before any touch or back tap, since every callback goes straight to it.
 */
package com.drabeto.callrecorder.modules.settings.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.call.recorder.pro.R;

import java.util.ArrayList;

import app.core.AppLog;

/**
 * Pattern lock: a 3 x 3 grid of LockViewCircle dots joined by the finger, and a back text under
 * it. The pattern value is the dot numbers (1 to 9) in the order they were joined. With
 * setIsExistPwd(true) a drawing is checked against setPwdValue; with false a new pattern is drawn
 * twice.
 */
public class LockView_New extends ViewGroup {
    /**
     * Index i holds the dot numbered i + 1.
     */
    private final LockViewCircle[] circles = new LockViewCircle[9];
    /**
     * Dots in the order the finger entered them; the contains check in selectAt keeps each dot in
     * the list at most once.
     */
    private final ArrayList<LockViewCircle> selected = new ArrayList<>();
    private final TextView backView;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean isExistPwd;
    private String pwdValue;
    private String firstPattern;
    private LockViewCircle.LockViewListener listener;

    private int gridSize;
    private float fingerX;
    private float fingerY;
    /**
     * True between finger-down and finger-up; only then does dispatchDraw trail a line to the
     * finger.
     */
    private boolean drawing;
    /**
     * Set by showError and reset only by clearPattern. It also makes the lines red.
     */
    private boolean showingError;

    /**
     * Clears a wrong pattern one second after it was shown.
     */
    private final Runnable clearError = new Runnable() {
        @Override
        public void run() {
            clearPattern();
            // The grid is already reset when the listener hears of it.
            listener.onPatternCleared();
        }
    };

    public LockView_New(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 9; i++) {
            circles[i] = new LockViewCircle(context, i + 1);
            addView(circles[i]);
        }
        backView = new TextView(context);
        backView.setId(R.id.lock_pattern_back);
        backView.setText(R.string.lock_back);
        backView.setTextColor(Color.WHITE);
        backView.setGravity(Gravity.CENTER);
        backView.setPadding(24, 12, 24, 12);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPatternBack();
            }
        });
        addView(backView);
        linePaint.setStrokeWidth(8);
    }

    /**
     * Also forgets a first drawing of an earlier set-up.
     */
    public void setIsExistPwd(boolean isExistPwd) {
        this.isExistPwd = isExistPwd;
        firstPattern = null;
    }

    public void setPwdValue(String pwdValue) {
        this.pwdValue = pwdValue;
    }

    public void setListener(LockViewCircle.LockViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The fallback size is 300 dp; at density 2 that is 600 px. resolveSize returns an EXACTLY
        // size as given and caps the fallback at an AT_MOST limit.
        int defaultSize = (int) (300 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        backView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        // The grid is a square sized by the smaller of the width and the height left over after
        // the back text. For example, 600 x 600 with a 60 px text gives a 540 px grid.
        gridSize = Math.min(width, height - backView.getMeasuredHeight());
        // Each dot is a fifth of the grid while a cell is a third, which leaves gaps; a 540 px
        // grid gives 108 px dots in 180 px cells.
        int circleSize = MeasureSpec.makeMeasureSpec(gridSize / 5, MeasureSpec.EXACTLY);
        for (LockViewCircle circle : circles) {
            circle.measure(circleSize, circleSize);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // The grid is centred horizontally but starts at the top, because the rows below add no
        // top offset.
        int left = (width - gridSize) / 2;
        int cell = gridSize / 3;
        for (int i = 0; i < 9; i++) {
            // i % 3 is the column and i / 3 the row. With left 30 and cell 180, i = 5 is column 2,
            // row 1, centred at (480, 270).
            int cx = left + cell * (i % 3) + cell / 2;
            int cy = cell * (i / 3) + cell / 2;
            int half = circles[i].getMeasuredWidth() / 2;
            circles[i].layout(cx - half, cy - half, cx + half, cy + half);
        }
        int backLeft = (width - backView.getMeasuredWidth()) / 2;
        // The back text sits directly under the grid, centred horizontally.
        backView.layout(backLeft, gridSize, backLeft + backView.getMeasuredWidth(), gridSize + backView.getMeasuredHeight());
    }

    /**
     * A touch that starts on the grid draws; one below it goes to the back text.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Claiming only grid touches lets taps below the grid reach the back text's click
        // listener.
        return ev.getY() < gridSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new drawing during the one-second error display cancels the pending clear, so
                // the old clear cannot wipe the new drawing.
                if (showingError) {
                    removeCallbacks(clearError);
                    clearPattern();
                }
                drawing = true;
                selectAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                selectAt(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                patternDone();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture drops the selection without reporting anything. drawing
                // stays as it was until the next down or up.
                clearPattern();
                break;
            default:
                break;
        }
        // Redrawing on every event keeps the trailing line under the finger.
        invalidate();
        return true;
    }

    private void selectAt(float x, float y) {
        for (LockViewCircle circle : circles) {
            float dx = x - (circle.getLeft() + circle.getRight()) / 2f;
            float dy = y - (circle.getTop() + circle.getBottom()) / 2f;
            float radius = circle.getWidth() / 2f;
            // The hit test compares squared distances against a circle of half the dot's width.
            // Only dots the finger actually enters are added; a dot lying between two joined dots
            // is not filled in.
            if (!selected.contains(circle) && dx * dx + dy * dy <= radius * radius) {
                selected.add(circle);
                circle.setState(LockViewCircle.STATE_SELECTED);
            }
        }
    }

    private void patternDone() {
        // A drawing that touched no dot reports nothing and leaves the state as it is.
        if (selected.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (LockViewCircle circle : selected) {
            // Joining the top row and then the centre yields "1235".
            builder.append(circle.number);
        }
        String pattern = builder.toString();
        AppLog.logDebug("lockpattern", "pattern size:" + pattern.length() + " isExistPwd:" + isExistPwd);
        if (isExistPwd) {
            // With no pwdValue set, equals against null is false, so every drawing counts as
            // wrong.
            boolean isCorrect = pattern.equals(pwdValue);
            listener.onPatternChecked(isCorrect, pattern);
            if (isCorrect) {
                clearPattern();
                listener.onPatternConfirmed(pattern);
            } else {
                showError(pattern);
            }
        } else if (firstPattern == null) {
            // The first drawing is only remembered. The grid clears for the confirming drawing.
            firstPattern = pattern;
            clearPattern();
            listener.onPatternDrawn(pattern);
        } else if (firstPattern.equals(pattern)) {
            clearPattern();
            listener.onPatternConfirmed(pattern);
        } else {
            // The first drawing is kept, so the next drawing confirms against it again.
            showError(pattern);
        }
    }

    private void showError(String pattern) {
        showingError = true;
        for (LockViewCircle circle : selected) {
            circle.setState(LockViewCircle.STATE_ERROR);
        }
        listener.onPatternError(pattern, System.currentTimeMillis());
        // The clear runs one second later on the UI thread; finger-down's removeCallbacks can
        // cancel it.
        postDelayed(clearError, 1000);
    }

    private void clearPattern() {
        // Resetting the flag first makes the next redraw paint green lines.
        showingError = false;
        for (LockViewCircle circle : selected) {
            circle.setState(LockViewCircle.STATE_NORMAL);
        }
        selected.clear();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // One colour applies to every line of the current drawing.
        linePaint.setColor(showingError ? Color.RED : Color.GREEN);
        for (int i = 0; i < selected.size(); i++) {
            LockViewCircle circle = selected.get(i);
            float x = (circle.getLeft() + circle.getRight()) / 2f;
            float y = (circle.getTop() + circle.getBottom()) / 2f;
            // Each dot draws a line to the next one; only the last dot trails to the finger, and
            // only while drawing.
            if (i + 1 < selected.size()) {
                LockViewCircle next = selected.get(i + 1);
                canvas.drawLine(x, y, (next.getLeft() + next.getRight()) / 2f, (next.getTop() + next.getBottom()) / 2f, linePaint);
            } else if (drawing) {
                canvas.drawLine(x, y, fingerX, fingerY, linePaint);
            }
        }
    }
}
