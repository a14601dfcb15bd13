package app.core;

import android.view.View;

public class ViewRefresher {

    public static void postInvalidate(View view) {
        view.postInvalidateOnAnimation();
    }
}
