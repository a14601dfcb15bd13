// Stand-in for the billing library's pro check: answers unpaid. Pro is only ever the
// "is_pro_type" preference, which this class never writes.
package app.core;

public class ProChecker {

    public static boolean isPro() {
        return false;
    }
}
