/*
 * Drives an AdMob interstitial and a Vungle rewarded video from string commands and reports each
 * outcome through triggerAdEvent with an event name and a platform. The jni_ entry points post
 * their work onto the static handler and call the static gma, and both stay null until
 * onActivityCreate runs, so creation must come first. An init string sets up each ad kind. A show
 * string picks the kind and can also set a random frequency gate and a reward type. Rewarded
 * videos count grants per reward type per day in SharedPreferences.
 */
package net.dranonex.modules;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.Date;
import java.util.HashMap;

import net.dranonex.game.GameActivity;

public class GameModuleAdmob extends GameModule {
	static final boolean isDebug = true;
	static final boolean isShowMessage_atVideoShowFailed = true;
	static final boolean isShowMessage_atInterstitialShowFailed = false;
	/**
	 * Daily grant cap per reward type, with "diamonds" and "revive" each allowed 5 grants a day.
	 */
	private static final HashMap<String, Integer> GetRewardTimeMap;
	/**
	 * new Handler() binds to the Looper of the thread running onActivityCreate, which is the
	 * activity's main thread, so every posted Runnable runs there.
	 */
	private static Handler handler;
	static {
		GetRewardTimeMap = new HashMap<String, Integer>();
		GetRewardTimeMap.put("diamonds", 5);
		GetRewardTimeMap.put("revive", 5);
		handler = null;
	}
	/**
	 * Last created instance, used by the static jni_ methods.
	 */
	private static GameModuleAdmob gma = null;
	/**
	 * Per-show state, cleared by resetProp and then filled by parserParam on each admobShow.
	 */
	private String rewardType = null;
	private boolean matchFrequency = true;
	private String showType = null;
	private InterstitialAd mInterstitialAd = null;
	private AdRequest adRequest = null;
	private VunglePub vunglePub = null;
	public static void onActivityStatic() {
		Log.d("GameModuleAdmob","GameModuleAdmob onActivityStatic");
		GameModule.onActivityStatic();
	}
	@Override
	public void onActivityCreate() {
		Log.d("GameModuleAdmob", "Sang GameModuleAdmob onActivityCreate");
		gma = this;
		handler = new Handler();
	}
	
	private void interstitialInit(String appid) {
		Log.d("Admob", "admobInit");
		mInterstitialAd = new InterstitialAd(GameActivity.self);
		mInterstitialAd.setAdUnitId(appid);
		AdRequest.Builder builder = new AdRequest.Builder();
		// 注册测试设备
		if (GameModuleAdmob.isDebug) {
			// Test devices are added only while isDebug is true, and it is a constant true.
			builder.addTestDevice("B7000FE68AFD9EDD5125E2EE6488CB53");
			builder.addTestDevice("CF647DCEF54AD8585AA3BE3F15919223");
			builder.addTestDevice("25F24D59435F4CFC0138DBDA949C811B");
			builder.addTestDevice("58A3D49702FFCCDEDCE517647F5CDC06");
			builder.addTestDevice("823C4ED653EE91F06A474722A0BD0CCF");

		}
		// Built once and reused by every loadAd call.
		adRequest = builder.build();
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Code to be executed when the interstitial ad is closed.
				Log.d("ADMOB", "已关闭广告");
				triggerAdEvent("eInterstitial_close", "admob");
				// Reloads right after closing so the next interstitialShow can find a loaded ad.
				loadAd();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				switch (errorCode) {
				case 0:
					Log.e("ADMOB ERROR", "从服务器接收到无效响应等内部错误");
					break;
				case 1:
					Log.e("ADMOB ERROR", "广告请求无效");
					break;
				case 2:
					Log.e("ADMOB ERROR", "网络连接相关错误");
					break;
				case 3:
					Log.e("ADMOB ERROR", "请求成功，但因库存不足，缺少有效广告");
					break;
				default:
					Log.e("ADMOB ERROR", "未知错误码:" + errorCode);
					break;
				}
				// Every failure code, including unknown ones, leads straight to another load
				// attempt.
				loadAd();
			}

			@Override
			public void onAdLeftApplication() {
				triggerAdEvent("eInterstitial_clickInto", "admob");
				Log.d("ADMOB", "广告已被点击");
			}
			@Override
			public void onAdLoaded() {
				Log.d("ADMOB", "广告加载完成");
			}

			@Override
			public void onAdOpened() {
				Log.d("ADMOB", "广告显示完成");
				triggerAdEvent("eInterstitial_showSuccess", "admob");
			}
		});
		loadAd();
	}
	
	private void loadAd() {
		mInterstitialAd.loadAd(adRequest);
		Log.d("ADMOB", "加载广告");
	}
	
	/**
	 * Runs only after a completed view. isCanGetVideoReward is checked only when rewardType is
	 * set, and it also records the grant, so a type that has reached its cap fires no event at
	 * all.
	 */
	private void getVideoReward() {
		// A request that names a rewardType pays out only under that type's daily cap.
		if (rewardType == null || isCanGetVideoReward(rewardType)) {
			triggerAdEvent("eVideo_playFinish", "vungle");
		}
	}

	private void videoInit(String appid) {
		Log.d("Vungle", "vungleInit");
		vunglePub = VunglePub.getInstance();
		vunglePub.init(GameActivity.self, appid);
		EventListener vungleListener = new EventListener() {

			@Override
			public void onAdStart() {
				triggerAdEvent("eVideo_showSuccess", "vungle");
				Log.d("AUNGLE", "播放广告");
			}

			@Override
			public void onAdEnd(boolean wasSuccessfulView,
					boolean wasCallToActionClicked) {
				Log.d("AUNGLE", "离开广告:"
						+ (wasSuccessfulView ? "用户已经看完广告" : "用户没有看完广告"));
				if (wasSuccessfulView) {
					getVideoReward();
				} else {
					// An unfinished view reports eVideo_playBreak and shows a toast, and it never
					// grants a reward.
					triggerAdEvent("eVideo_playBreak", "vungle");
					showToast("You must watched finished the ad to get coins!");
				}
			}

			@Override
			public void onAdPlayableChanged(boolean isAdPlayable) {
				Log.d("AUNGLE", "当前可播放性:" + isAdPlayable);
			}

			@Override
			public void onAdUnavailable(String reason) {
				Log.d("AUNGLE", "本地缓存无可播放视频广告");
			}

			@Override
			public void onVideoView(boolean isCompletedView,
					int watchedMillis, int videoDurationMillis) {
				// Reports eVideo_clickInto on every onVideoView callback, whatever the completion
				// arguments are.
				triggerAdEvent("eVideo_clickInto", "vungle");
				Log.d("AUNGLE", "onVideoView");
			}
		};
		vunglePub.setEventListeners(vungleListener);
	}

	/**
	 * Requires interstitialInit to have run, since mInterstitialAd starts as null.
	 */
	private void interstitialShow() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			triggerAdEvent("eInterstitial_showFail", "admob");
			if (GameModuleAdmob.isShowMessage_atInterstitialShowFailed) {
				this.showToast("ADMOB ,Playback failed，Ad was not loaded successfully");
			}
			Log.e("ADMOB", "播放失败 广告未加载完成");
		}
	}

	/**
	 * Requires videoInit to have run, since vunglePub starts as null.
	 */
	private void videoShow() {
		if (vunglePub.isAdPlayable()) {
			vunglePub.playAd();
		} else {
			triggerAdEvent("eVideo_showFail", "vungle");
			if (GameModuleAdmob.isShowMessage_atVideoShowFailed) {
				this.showToast("AUNGLE ,Playback failed，Ad was not loaded successfully");
			}
			Log.d("AUNGLE", "播放失败 广告未加载完成");
		}
	}

	/**
	 * Entries are split on ';' and then on ':', and only the key is trimmed. For example,
	 * "video:abc; interstitial:xyz" calls videoInit("abc") and then interstitialInit("xyz"),
	 * because " interstitial" trims to a known key.
	 */
	private void admobInit(String param) {
		// 参数列表
		String[] parmsList = param.split(";");
		for (String parmstr : parmsList) {
			String[] parms = parmstr.split(":");
			if (parms[0].trim().equals("video")) {
				this.videoInit(parms[1]);
			} else if (parms[0].trim().equals("interstitial")) {
				this.interstitialInit(parms[1]);
			} else {
				Log.e("ADMOB 未知的初始化类型", parms[0]);
			}
		}
	}

	/**
	 * matchFrequency defaults to true, so a show string with no frequency key always passes the
	 * gate.
	 */
	private void resetProp() {
		rewardType = null;
		matchFrequency = true;
		showType = null;
	}
	
	/**
	 * Keys are type, rewardType and frequency; unknown keys are ignored. "N%" passes when N >
	 * rand, where rand is 0..99. For example, "30%" passes for 30 of 100 draws, and "0%" never
	 * passes. A frequency without '%' leaves matchFrequency unchanged.
	 */
	private void parserParam(String param) {
		Log.d("Sang parserParam", param);
		String[] parmsList = param.split(";");
		for (String parmstr : parmsList) {
			String[] parms = parmstr.split(":");
			String first = parms[0].trim();
			// Both key and value are trimmed here, unlike in admobInit.
			String second = parms[1].trim();
			Log.d("Sang parserParam 2", first + ":" + second);
			if (first.equals("type")) {
				showType = second;
				Log.d("Sang AD showType", showType);
			} else if (first.equals("rewardType")) {
				rewardType = second;
				Log.d("Sang AD rewardType", rewardType);
			} else if (first.equals("frequency")) {
				if(second.endsWith("%")) {
					int value = Integer.valueOf(second.substring(0,second.length()-1));
					int rand = (int)(Math.random()*100);
					Log.d("Sang AD frequency", value + " " + rand);
					if(value > rand) {
						matchFrequency = true;
					}else {
						matchFrequency = false;
					}
				}
			}
		}
	}

	/**
	 * Example "type:video;rewardType:diamonds;frequency:30%": with rand 50, 30 > 50 fails, so
	 * eVideo_matchFrequencyFail is sent with "vungle" and the method returns. With rand 10,
	 * videoShow runs. For a type other than interstitial or video, a failed gate sends empty event
	 * and platform strings, and a passed gate shows nothing.
	 */
	private void admobShow(String param) {
		resetProp();
		parserParam(param);
		if (!matchFrequency) {
			String eventName="";
			String params="";
			if(showType.equals("interstitial")) {
				eventName = "eInterstitial_matchFrequencyFail";
				params = "admob";
			}else if(showType.equals("video")) {
				eventName = "eVideo_matchFrequencyFail";
				params = "vungle";
			}
			triggerAdEvent(eventName,params);
			return;
		}
		if (showType.equals("interstitial")) {
			interstitialShow();
		} else if (showType.equals("video")) {
			videoShow();
		}
	}

	// java 静态方法调用
	private static void jni_admobInit(final String param) {
		// Moves admobInit onto the handler's thread instead of the caller's, which requires
		// onActivityCreate to have set handler and gma.
		handler.post(new Runnable() {
			@Override
			public void run() {
				gma.admobInit(param);
			}
		});
	}
	
	private static void jni_admobShow(final String param) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				gma.admobShow(param);
			}
		});
	}
	
	// C++ 方法
	public native void triggerAdEvent(String eventName,String platform);

	/**
	 * Posts to the handler so the toast is created on the handler's thread even when called from
	 * an ad listener.
	 */
	private void showToast(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GameActivity.self, text, Toast.LENGTH_SHORT).show(); // 显示吐司
			}
		});
	}

	/**
	 * Stores "day:count" under the type key, where day is the third space-separated token of
	 * Date.toString. With a cap of 5, a stored D:4 on day D becomes D:5 and returns true, and the
	 * next call finds 5 >= 5 and returns false. A different day token resets the entry to 1, and
	 * so does a missing entry.
	 */
	private boolean isCanGetVideoReward(String type) {
		// 获取当月的日期（几号）
		String toDay = new Date().toString().split(" ")[2].trim();
		// 获取当前的奖励计数 格式：日期:次数
		String data = this.getLocalValue(type);
		if (data == null) {
			this.putLocalValue(type, toDay + ":" + "1");
			return true;
		} else {
			String[] dataParts = data.split(":");
			// 说明是同一天
			if (dataParts[0].equals(toDay)) {
				// 获取当前次数
				int time = Integer.valueOf(dataParts[1].trim());
				int useageTime = GameModuleAdmob.GetRewardTimeMap.get(type);
				if (time >= useageTime) {
					return false;
				} else {
					this.putLocalValue(type, toDay + ":" + (time + 1));
					return true;
				}
			} else {
				this.putLocalValue(type, toDay + ":" + "1");
				return true;
			}
		}
	}

	private void putLocalValue(String key, String value) {
		SharedPreferences prefs = GameActivity.self.getSharedPreferences(
				"Sang", Activity.MODE_PRIVATE);
		// commit writes synchronously before returning, so the next getLocalValue sees the new
		// count.
		prefs.edit().putString(key, value).commit();
	}

	private String getLocalValue(String key) {
		SharedPreferences prefs = GameActivity.self.getSharedPreferences(
				"Sang", Activity.MODE_PRIVATE);
		// Returns null when the key is absent, which isCanGetVideoReward treats as the first
		// grant.
		return prefs.getString(key, null);
	}
}
