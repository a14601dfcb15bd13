// Stand-in for the ad SDK's core.NewsConfig (its news feed): loads nothing, reports no fill, so the
// news quick view is never on.
package core;

public class NewsConfig {
    private static final NewsConfig instance = new NewsConfig();

    public static NewsConfig getInstance() {
        return instance;
    }

    public boolean isQuickViewEnabled() {
        return false;
    }
}
