/*
 * Sends analytics events through Firebase. onActivityCreate stores a static FirebaseAnalytics
 * instance built from GameActivity.self and logs a launch event. Static targetEvent logs a named
 * event with an empty Bundle, or only prints a message when it is called before creation.
 */
package net.dranonex.modules;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import net.dranonex.game.GameActivity;

public class GameModuleFirebase extends GameModule {

	private static FirebaseAnalytics firebaseAnalytics = null;

	@Override
	public void onActivityCreate() {
		System.out.println("GameModuleFirebase onActivityCreate");
		firebaseAnalytics = FirebaseAnalytics.getInstance(GameActivity.self);
		targetEvent("启动游戏");
	}

	/**
	 * Firebase 方法调用
	 * */
	public static void targetEvent(String name) {
		if (firebaseAnalytics == null) {
			System.out.println("FirebaseAnalytics 触发事件失败");
		} else {
			Bundle bundle = new Bundle();
			firebaseAnalytics.logEvent(name, bundle);
		}
	}
}
