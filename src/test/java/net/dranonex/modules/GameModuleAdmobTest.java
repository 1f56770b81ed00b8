/*
 * Makes the native side's ad calls against a fully set-up GameActivity and checks the order of the
 * ad events that GameModuleAdmob reports through triggerAdEvent, as logged by the host shadow. The
 * tests cover an interstitial loading again after close, the daily cap on video rewards for one
 * reward type, and the failures for showing before a load and for a missed frequency.
 */
package net.dranonex.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import host.GameNative;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.dranonex.game.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameModuleAdmobTest {
    @Before
    public void launch() {
        // setup runs create, start, resume and the rest of the launch, so the modules are live
        // before any jni_ call.
        Robolectric.buildActivity(GameActivity.class).setup();
    }

    /** Makes the native side's calls, then runs what they posted; answers the ad events it got. */
    private static List<String> events(String... calls) throws Exception {
        // Clearing first makes the answer hold only the events of these calls, not those of init
        // or earlier shows.
        ShadowLog.clear();
        // calls alternates method name and parameter; an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < calls.length; i += 2) {
            GameNative.callStatic(calls[i], calls[i + 1]);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag(GameNative.TAG).stream()
                .filter(log -> log.msg.startsWith("triggerAdEvent "))
                .map(log -> log.msg.split(" ")[1]).toList();
    }

    @Test
    public void interstitialShowsAndLoadsTheNextAfterClose() throws Exception {
        events("jni_admobInit", "video:APP;interstitial:UNIT");
        List<String> shown = Arrays.asList("eInterstitial_showSuccess", "eInterstitial_close");
        assertEquals(shown, events("jni_admobShow", "type:interstitial"));
        // The second identical show also succeeding shows that another interstitial was loaded
        // after the first closed.
        assertEquals(shown, events("jni_admobShow", "type:interstitial"));
    }

    @Test
    public void fullyWatchedVideoPaysTheRewardUnderTheDailyCap() throws Exception {
        events("jni_admobInit", "video:APP");
        List<String> paid = Arrays.asList("eVideo_showSuccess", "eVideo_clickInto", "eVideo_playFinish");
        for (int i = 0; i < 5; i++) {
            // Five diamonds rewards in a row play to eVideo_playFinish. The sixth, below, stops
            // after eVideo_clickInto, so the cap for diamonds is five.
            assertEquals(paid, events("jni_admobShow", "type:video;rewardType:diamonds"));
        }
        assertEquals(paid.subList(0, 2), events("jni_admobShow", "type:video;rewardType:diamonds"));
        // Another rewardType, and a video with none, still finish in full, so the exhausted
        // diamonds cap does not block them.
        assertEquals(paid, events("jni_admobShow", "type:video;rewardType:revive"));
        assertEquals(paid, events("jni_admobShow", "type:video"));
    }

    @Test
    public void showBeforeLoadFailsAndFrequencyMissesAreReported() throws Exception {
        // Both shows follow init in one batch, with no idle in between, so nothing has loaded yet
        // and both fail; a toast reports the failed playback.
        assertEquals(Arrays.asList("eInterstitial_showFail", "eVideo_showFail"),
                events("jni_admobInit", "video:APP;interstitial:UNIT",
                        "jni_admobShow", "type:interstitial", "jni_admobShow", "type:video"));
        assertEquals("AUNGLE ,Playback failed，Ad was not loaded successfully", ShadowToast.getTextOfLatestToast());

        assertEquals(Arrays.asList("eInterstitial_matchFrequencyFail", "eVideo_matchFrequencyFail"),
                events("jni_admobShow", "type:interstitial;frequency:-1%", "jni_admobShow", "type:video;frequency:-1%"));
        assertEquals(Collections.singletonList("eVideo_showSuccess"),
                events("jni_admobShow", "type:video;frequency:100%").subList(0, 1));
    }
}
