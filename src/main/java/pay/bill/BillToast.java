/*
 * Posts each toast to a Handler on the main looper, because Android only shows a Toast made on a
 * thread with a Looper; callers on worker threads get the toast once the main loop runs.
 */
package pay.bill;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts on the main thread, whichever thread Bill calls from.
 */
public class BillToast {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BillToast(Context context) {
        this.context = context;
    }

    public void show(final String text) {
        main.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
