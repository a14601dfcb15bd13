// Stand-in for the ad SDK's core.FeatureConfig (whether its clean and battery boosters are on):
// loads nothing, reports no fill. The answers are the AdManager switches the settings screen sets.
package core;

import app.core.AdManager;

public class FeatureConfig {
    private static final FeatureConfig instance = new FeatureConfig();

    public static FeatureConfig getInstance() {
        return instance;
    }

    public boolean isCleanFunctionOpen() {
        return AdManager.getInstance().isMemoryBoosterEnabled();
    }

    public boolean isBatteryFunctionOpen() {
        return AdManager.getInstance().isSmartLockerEnabled();
    }
}
