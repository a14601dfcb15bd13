// Stand-in for the ad SDK's app.core.AdManager (its feature and consent switches): loads nothing,
// reports no fill. The switches the app sets are kept through PrefsHelper and read back.
package app.core;

/**
 * The SDK's promoted features (memory booster, smart locker, Wi-Fi optimiser) are not available,
 * so their settings rows stay hidden; their on/off switches are still stored and read back.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    /** The SDK needs no start-up here, so it is always ready. */
    public boolean isReady() {
        return true;
    }

    public boolean isChargeAvailable() {
        return false;
    }

    public boolean isCleanAvailable() {
        return false;
    }

    public void setChargeClicked(boolean clicked) {
        PrefsHelper.putBoolean("ad_charge_clicked", clicked);
    }

    public void setCleanClicked(boolean clicked) {
        PrefsHelper.putBoolean("ad_clean_clicked", clicked);
    }

    public boolean isMemoryBoosterAvailable() {
        return false;
    }

    public boolean isSmartLockerAvailable() {
        return false;
    }

    public boolean isWifiOptAvailable() {
        return false;
    }

    public boolean isMemoryBoosterEnabled() {
        return PrefsHelper.getBoolean("ad_memory_booster_enabled", false);
    }

    public void setMemoryBoosterEnabled(boolean enabled) {
        PrefsHelper.putBoolean("ad_memory_booster_enabled", enabled);
    }

    public boolean isSmartLockerEnabled() {
        return PrefsHelper.getBoolean("ad_smart_locker_enabled", false);
    }

    public void setSmartLockerEnabled(boolean enabled) {
        PrefsHelper.putBoolean("ad_smart_locker_enabled", enabled);
    }

    public boolean isWifiOptEnabled() {
        return PrefsHelper.getBoolean("ad_wifi_opt_enabled", false);
    }

    public void setWifiOptEnabled(boolean enabled) {
        PrefsHelper.putBoolean("ad_wifi_opt_enabled", enabled);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        PrefsHelper.putBoolean("ad_analytics_enabled", enabled);
    }

    public void setCrashReportEnabled(boolean enabled) {
        PrefsHelper.putBoolean("ad_crash_report_enabled", enabled);
    }

    public void setAdsEnabled(boolean enabled) {
        PrefsHelper.putBoolean("ad_ads_enabled", enabled);
    }
}
