/*
 * Cocos2d-x game activity that builds a CallGameModule dispatcher and a GamePay object when
 * created, passes the GamePay and the asset manager to a native method, and then forwards each
 * lifecycle callback to the dispatcher. The public static fields expose the current activity and
 * these objects to other classes, and GameActivity.self is the Context the modules use.
 */
package net.dranonex.game;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import net.dranonex.modules.CallGameModule;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameActivity extends Cocos2dxActivity {
    public static GamePay payInstance = null;
    public static CallGameModule modulesInstance = null;
    public static GameActivity self = null;
    static {
        Log.d("ActivityBase","static");
        // Runs once at class load, before any activity instance exists, so each module's static
        // hook runs before onCreate.
        CallGameModule.onActivityStatic();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before modulesInstance.onActivityCreate, because the Firebase and Admob
        // modules read GameActivity.self as their Context.
        self = this;
        modulesInstance = new CallGameModule();
        payInstance = new GamePay();
        // GamePay and the asset manager reach native code before payInstance.onActivityCreate
        // runs, and the third argument is always null here.
        payThreadInt(payInstance, getAssets(), null);
        payInstance.onActivityCreate();
        Log.d("ActivityBase","onCreate");
        modulesInstance.onActivityCreate();
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("ActivityBase","onStart");
        modulesInstance.onActivityStart();
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("ActivityBase","onPause");
        modulesInstance.onActivityPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ActivityBase","onResume");
        modulesInstance.onActivityResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("ActivityBase","onDestroy");
        modulesInstance.onActivityDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ActivityBase","onActivityResult");
        modulesInstance.onActivityResult(requestCode, resultCode, data);
    }
    private native void payThreadInt(GamePay ai, AssetManager am, byte[] thief);
}
