// Stand-in for the ad SDK's app.core.AdInstance (a loaded ad): loads nothing, reports no fill, so none exists.
package app.core;

public interface AdInstance {
}
