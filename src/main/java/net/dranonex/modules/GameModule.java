package net.dranonex.modules;

import android.content.Intent;
import android.util.Log;

/**
 * Base of the modules that CallGameModule drives. Each hook does nothing unless a module
 * overrides it.
 */
public abstract class GameModule {
	public static void onActivityStatic() {
		Log.d("GameModule", "onActivityStatic");
	}

	public void onActivityCreate() {
	}

	public void onActivityStart() {
	}

	public void onActivityDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
