package net.dranonex.game;

import android.util.Log;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * The call table of the game's native side: modules register a CallMethod under a name such as
 * "GamePay::CommitScore", and native code calls it through call on the instance that
 * GameActivity hands it.
 */
public class GamePay {
    public interface CallMethod {
        int call(TreeMap<String, String> GamePay_Params);
    }

    public static final HashMap<String, CallMethod> callDict = new HashMap<String, CallMethod>();

    /**
     * Drops what an earlier activity's modules registered; they register again once connected.
     */
    public void onActivityCreate() {
        Log.d("GamePay", "onActivityCreate");
        callDict.clear();
    }

    /**
     * Runs the call registered under name with keys[i] mapped to values[i]. A name that nothing
     * registered answers -1.
     */
    public int call(String name, String[] keys, String[] values) {
        CallMethod method = callDict.get(name);
        if (method == null) {
            Log.w("GamePay", "no call registered as " + name);
            return -1;
        }
        TreeMap<String, String> params = new TreeMap<String, String>();
        for (int i = 0; i < keys.length; i++) {
            params.put(keys[i], values[i]);
        }
        return method.call(params);
    }
}
