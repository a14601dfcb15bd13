// Stand-in for the ad SDK's core.AdListener: loads nothing, reports no fill.
package core;

/**
 * Callbacks of CacheManager.loadAd. A class, not an interface, because callers call
 * super.onFailed(...) from their own helper methods.
 */
public class AdListener {
    public void onLoaded(Object ad) {
    }

    public void onClicked(Object ad) {
    }

    public void onFailed(Object ad, int errorCode, String msg, Object extra) {
    }
}
