// Stand-in for the ad SDK's app.core.NativeAd (a native ad object): loads nothing, reports no fill.
package app.core;

public interface NativeAd {
}
