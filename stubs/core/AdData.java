// Stand-in for the ad SDK's core.AdData (a loaded ad): loads nothing, reports no fill, so none exists.
package core;

public interface AdData {
}
