/*
 * Fans activity callbacks out to one Firebase, one GooglePlay and one Admob module, always in that
 * order. The three modules are created along with this object, so GameActivity builds it only
 * after setting GameActivity.self. The static hook forwards to each module's static hook.
 */
package net.dranonex.modules;

import android.content.Intent;

public class CallGameModule {
	GameModuleFirebase instanceFirebase = new GameModuleFirebase();
	GameModuleGooglePlay instanceGooglePlay = new GameModuleGooglePlay();
	GameModuleAdmob instanceAdmob = new GameModuleAdmob();
	public static void onActivityStatic() {
		GameModuleFirebase.onActivityStatic();
		GameModuleGooglePlay.onActivityStatic();
		GameModuleAdmob.onActivityStatic();
	}

	public void onActivityCreate() {
		instanceFirebase.onActivityCreate();
		instanceGooglePlay.onActivityCreate();
		instanceAdmob.onActivityCreate();
	}

	public void onActivityStart() {
		instanceFirebase.onActivityStart();
		instanceGooglePlay.onActivityStart();
		instanceAdmob.onActivityStart();
	}

	/**
	 * Pause and resume reach no module, because both methods are empty.
	 */
	public void onActivityPause() {
	}

	public void onActivityResume() {
	}

	public void onActivityDestroy() {
		instanceFirebase.onActivityDestroy();
		instanceGooglePlay.onActivityDestroy();
		instanceAdmob.onActivityDestroy();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		instanceFirebase.onActivityResult(requestCode, resultCode, data);
		instanceGooglePlay.onActivityResult(requestCode, resultCode, data);
		instanceAdmob.onActivityResult(requestCode, resultCode, data);
	}
}
