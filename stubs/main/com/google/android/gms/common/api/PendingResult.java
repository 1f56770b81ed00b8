// Stand-in for Google Play services' pending result: the stand-ins finish their work at once, so
// await hands back the result it holds.
package com.google.android.gms.common.api;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
