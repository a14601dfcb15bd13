// Stand-in for the ad SDK's core.NativeAdData (a loaded native ad): loads nothing, reports no fill.
package core;

public interface NativeAdData extends AdData {
}
