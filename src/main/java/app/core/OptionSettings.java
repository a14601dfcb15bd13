package app.core;

/**
 * The "option" switch of the settings page, stored through PrefsHelper; off until the user turns
 * it on.
 */
public class OptionSettings {
    private static final OptionSettings instance = new OptionSettings();

    public static OptionSettings getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // False when the key was never written.
        return PrefsHelper.getBoolean("option_settings_enabled", false);
    }

    public void setEnabled(boolean enabled) {
        // apply writes in the background; later reads already see the new value.
        PrefsHelper.putBoolean("option_settings_enabled", enabled);
    }
}
