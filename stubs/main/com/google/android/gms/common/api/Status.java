// Stand-in for Google Play services' status of a call.
package com.google.android.gms.common.api;

/**
 * isSuccess accepts only 0, where the library also accepts negative codes.
 */
public final class Status {
    public static final int SUCCESS = 0;
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
