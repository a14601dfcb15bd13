package app.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.call.recorder.pro.R;

/**
 * Small floating "notes" icon shown over the in-call screen while a call is recorded. Tapping it
 * hands over to the callback, which opens the notes screen.
 */
public class FloatingNotes {

    private static FloatingNotes mInstance;

    /**
     * Created lazily; one icon serves the whole process.
     */
    public static FloatingNotes getInstance() {
        if (mInstance == null) {
            synchronized (FloatingNotes.class) {
                if (mInstance == null)
                    mInstance = new FloatingNotes();
            }
        }
        return mInstance;
    }

    public interface Callback {
        void onAction();
    }

    private Callback callback;
    private WindowManager windowManager;
    private TextView iconView;

    private FloatingNotes() {

    }

    /**
     * The callback is read at tap time, so it can be set or swapped after show.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Adds the icon once; a second call while it shows does nothing.
     */
    public void show() {
        // iconView doubles as the "shown" flag; hide sets it back to null.
        if (iconView != null) {
            return;
        }
        // The application context is used, so the overlay keeps no Activity alive.
        Context context = AppContext.getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        iconView = new TextView(context);
        iconView.setBackgroundResource(R.drawable.floating_notes);
        iconView.setText(R.string.notes_title);
        iconView.setTextColor(0xFF333333);
        iconView.setGravity(Gravity.CENTER);
        iconView.setContentDescription(context.getString(R.string.floating_notes));
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
        // A TYPE_SYSTEM_ALERT window needs the draw-over-other-apps permission.
        windowManager.addView(iconView, getViewLayoutParams());
    }

    /**
     * Removes the icon if it shows.
     */
    public void hide() {
        if (iconView == null) {
            return;
        }
        windowManager.removeView(iconView);
        iconView = null;
    }

    private WindowManager.LayoutParams getViewLayoutParams() {
        // A small overlay that takes no focus, so the in-call screen keeps its keys and touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        // Anchored to the right edge and centred vertically. x and y are offsets from that anchor.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params.x = 0;
        params.y = 0;
        return params;
    }
}
