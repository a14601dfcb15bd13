package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Status (common.api): status code 0 is success.
 */
public final class Status implements Result {
    public static final Status RESULT_SUCCESS = new Status(0);
    public static final Status RESULT_INTERNAL_ERROR = new Status(8);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Here only code 0 is success, unlike Play services, which also counts negative codes as
     * success.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
