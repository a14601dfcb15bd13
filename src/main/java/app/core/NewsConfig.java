package app.core;

/**
 * The news quick view as the daily report sees it: the "option" switch of the settings page.
 */
public class NewsConfig {
    private static final NewsConfig instance = new NewsConfig();

    public static NewsConfig getInstance() {
        return instance;
    }

    public boolean isQuickViewEnabled() {
        // Reads the option switch on every call; nothing is cached here.
        return OptionSettings.getInstance().isEnabled();
    }
}
