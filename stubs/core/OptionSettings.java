// Stand-in for the ad SDK's core.OptionSettings (the "option" switch in the settings screen):
// loads nothing, reports no fill. The switch is kept through PrefsHelper and read back.
package core;

import app.core.PrefsHelper;

public class OptionSettings {
    private static final OptionSettings instance = new OptionSettings();

    public static OptionSettings getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return PrefsHelper.getBoolean2("ad_option_enabled", false);
    }

    public void setEnabled(boolean enabled) {
        PrefsHelper.putBoolean2("ad_option_enabled", enabled);
    }
}
