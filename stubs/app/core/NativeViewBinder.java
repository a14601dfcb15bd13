// Stand-in for the ad SDK's app.core.NativeViewBinder (the layout and view ids a native ad is
// bound to): loads nothing, reports no fill, so the ids are accepted and never used.
package app.core;

import android.content.Context;

public class NativeViewBinder {

    public NativeViewBinder(Context context) {
    }

    public NativeViewBinder setLayoutId(int layoutId) {
        return this;
    }

    public NativeViewBinder setTitleId(int id) {
        return this;
    }

    public NativeViewBinder setIconId(int id) {
        return this;
    }

    public NativeViewBinder setBodyId(int id) {
        return this;
    }

    public NativeViewBinder setCallToActionId(int id) {
        return this;
    }

    public NativeViewBinder setMediaId(int id) {
        return this;
    }

    public NativeViewBinder setAdChoicesId(int id) {
        return this;
    }

    public NativeViewBinder setAdvertiserId(int id) {
        return this;
    }

    public NativeViewBinder setRatingId(int id) {
        return this;
    }

    public NativeViewBinder setPriceId(int id) {
        return this;
    }

    public NativeViewBinder setStoreId(int id) {
        return this;
    }
}
