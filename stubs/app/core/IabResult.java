// Stand-in for the billing library's IabResult: answers unpaid. A purchase attempt here has no
// billing service, so its result is never a success.
package app.core;

public class IabResult {
    /** Billing response code: billing is not available (the answer every purchase gets here). */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private final String message;

    public IabResult(int response, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
