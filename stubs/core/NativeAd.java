// Stand-in for the ad SDK's core.NativeAd (a native ad ready to show): loads nothing, reports no fill.
package core;

public interface NativeAd {
}
