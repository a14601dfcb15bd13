package app.core;

/**
 * The promoted clean and charge features as the daily report sees them: the memory booster and
 * smart locker switches of the settings page.
 */
public class FeatureConfig {
    private static final FeatureConfig instance = new FeatureConfig();

    public static FeatureConfig getInstance() {
        return instance;
    }

    public boolean isCleanFunctionOpen() {
        // Asks AdManager on every call; nothing is cached here.
        return AdManager.getInstance().isMemoryBoosterEnabled();
    }

    public boolean isBatteryFunctionOpen() {
        return AdManager.getInstance().isSmartLockerEnabled();
    }
}
