// Stand-in for the ad SDK's app.core.CacheManager: loads nothing, reports no fill.
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import core.AdData;
import core.AdViewConfig;

/**
 * Every load is answered on the main thread with onFailed(null, NO_FILL, "no fill", null), as an
 * ad network with nothing to serve would answer. Nothing is ever cached or shown.
 */
public class CacheManager {
    private static final int NO_FILL = 3;
    private static CacheManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void load(Context context, final AdRequest request, final AdListener listener) {
        AppLog.logDebug("ads", "no fill: " + request.placementId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(null, NO_FILL, "no fill", null);
            }
        });
    }

    public void loadAd(Context context, AdRequest request, AdListener listener) {
        load(context, request, listener);
    }

    public boolean hasCache(String placementId) {
        return false;
    }

    public static void showAd(Context context, core.NativeAd nativeAd, AdRequest request) {
    }

    public static core.NativeAd toNativeAd(AdData adData) {
        return null;
    }

    public static Object getAdObject(AdInstance adInstance) {
        return null;
    }

    public static class AdRequest {
        final String placementId;

        AdRequest(String placementId) {
            this.placementId = placementId;
        }

        public static class Builder {
            private final String placementId;

            public Builder(Context context, String placementId) {
                this.placementId = placementId;
            }

            public Builder setContainer(ViewGroup container) {
                return this;
            }

            public Builder setClickable(boolean clickable) {
                return this;
            }

            public Builder setViewConfig(AdViewConfig viewConfig) {
                return this;
            }

            public Builder setAutoLoad(boolean autoLoad) {
                return this;
            }

            public Builder setShowCloseButton(boolean show) {
                return this;
            }

            public Builder setShowIcon(boolean show) {
                return this;
            }

            public Builder setSize(int width, int height) {
                return this;
            }

            public Builder setBinder(NativeViewBinder binder) {
                return this;
            }

            public AdRequest build() {
                return new AdRequest(placementId);
            }
        }
    }
}
