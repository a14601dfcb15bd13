// Stand-in for the ad SDK's core.AdViewConfig (the layout and view ids an ad is drawn into):
// loads nothing, reports no fill, so the ids are accepted and never used.
package core;

import android.content.Context;

public class AdViewConfig {

    public AdViewConfig(Context context) {
    }

    public AdViewConfig setLayout(int layoutId) {
        return this;
    }

    public AdViewConfig setTitleId(int id) {
        return this;
    }

    public AdViewConfig setBodyId(int id) {
        return this;
    }

    public AdViewConfig setCallToActionId(int id) {
        return this;
    }

    public AdViewConfig setIconId(int id) {
        return this;
    }

    public AdViewConfig setMediaId(int id) {
        return this;
    }

    public AdViewConfig setAdChoicesId(int id) {
        return this;
    }

    public AdViewConfig setSocialContextId(int id) {
        return this;
    }

    public AdViewConfig setPriceId(int id) {
        return this;
    }

    public AdViewConfig setExtraId(int id) {
        return this;
    }
}
