// Stand-in for the game's native (C++) side. Robolectric routes the project's native methods here
// (robolectric.properties: instrumentedPackages and shadows): each logs its call under the tag
// GameNative and payThreadInt keeps the GamePay it is handed. The static methods call into Java
// as the C++ side does through JNI.
package host;

import android.content.res.AssetManager;
import android.util.Log;

import net.dranonex.game.GameActivity;
import net.dranonex.game.GamePay;
import net.dranonex.modules.GameModuleAdmob;
import net.dranonex.modules.GameModuleGooglePlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class GameNative {
    public static final String TAG = "GameNative";
    public static GamePay gamePay;

    @Implements(GameActivity.class)
    public static class Activity extends ShadowActivity {
        @Implementation
        protected void payThreadInt(GamePay ai, AssetManager am, byte[] thief) {
            Log.i(TAG, "payThreadInt " + ai + " " + am + " " + Arrays.toString(thief));
            gamePay = ai;
        }
    }

    @Implements(GameModuleAdmob.class)
    public static class Admob {
        @Implementation
        protected void triggerAdEvent(String eventName, String platform) {
            Log.i(TAG, "triggerAdEvent " + eventName + " " + platform);
        }
    }

    @Implements(GameModuleGooglePlay.class)
    public static class GooglePlay {
        @Implementation
        protected void LoadGameData(String data) {
            Log.i(TAG, "LoadGameData " + data);
        }
    }

    /** Calls a static jni_ method of GameModuleAdmob, private as JNI finds it. */
    public static void callStatic(String method, String param) throws Exception {
        Method m = GameModuleAdmob.class.getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(null, param);
    }

    /** Calls GamePay with "key=value" pairs, as the game's GamePay::… calls do. */
    public static int pay(String name, String... pairs) {
        String[] keys = new String[pairs.length];
        String[] values = new String[pairs.length];
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split("=", 2);
            keys[i] = pair[0];
            values[i] = pair[1];
        }
        int answer = gamePay.call(name, keys, values);
        Log.i(TAG, name + " answered " + answer);
        return answer;
    }
}
