// Stand-in for the Android device: Robolectric starts GameActivity as Android would (create, start,
// resume), the game's native side makes the calls given in -Dcalls ("|" between calls), then the
// activity is paused, stopped and destroyed. -DsignIn=ok or =cancel makes Play games ask for
// sign-in and answers the sign-in screen so.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import net.dranonex.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class Device {
    @Test
    public void start() throws Exception {
        String signIn = System.getProperty("signIn");
        if (signIn != null) {
            GoogleApiClient.requireSignInOnNextConnect();
        }
        ActivityController<GameActivity> app = Robolectric.buildActivity(GameActivity.class)
                .create().start().resume();
        settle(() -> false, 300);
        if (signIn != null) {
            shadowOf(app.get()).callOnActivityResult(shadowOf(app.get()).getLastIntentSenderRequest().requestCode,
                    signIn.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            settle(() -> false, 300);
        }
        for (String call : System.getProperty("calls", "").split("\\|")) {
            String[] parts = call.trim().split(" ", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            if (parts[0].startsWith("jni_")) {
                GameNative.callStatic(parts[0], rest);
            } else if (!parts[0].isEmpty()) {
                GameNative.pay(parts[0], rest.isEmpty() ? new String[0] : rest.split("&"));
            }
            settle(() -> false, 300);
        }
        app.pause().stop().destroy();
    }

    /** Runs the main looper, letting other threads work, until done or millis have passed. */
    public static boolean settle(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) {
                return done.getAsBoolean();
            }
            Thread.sleep(20);
        }
    }
}
