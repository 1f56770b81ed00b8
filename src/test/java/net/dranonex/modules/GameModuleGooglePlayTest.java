/*
 * Runs the Play games calls that GamePay exposes once the client connects: score and leaderboard,
 * achievements, saving and loading a snapshot, GetModules answers before and after start, and the
 * sign-in result. Each test calls through GameNative.pay as native code does, then reads
 * ShadowLog, the activities started for a result, or the dialog shown.
 */
package net.dranonex.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import host.Device;
import host.GameNative;

import net.dranonex.game.GameActivity;
import net.dranonex.game.GamePay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameModuleGooglePlayTest {
    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
    }

    private static GameActivity connected() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // All seven calls being registered signals that the client connected; the wait is up to 5
        // seconds.
        assertTrue(Device.settle(() -> GamePay.callDict.size() == 7, 5000));
        return activity;
    }

    @Test
    public void leaderboardTakesTheScoreAndShowsTheBoard() throws Exception {
        GameActivity activity = connected();
        GameNative.pay("GamePay::CommitScore", "score=1200");
        assertTrue(logged("Games", "submitScore CggIrIrMtz0QAhAB 1200 best 1200"));

        GameNative.pay("GamePay::ShowLeaderboards");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5001, started.requestCode);
        // The board screen carries the same leaderboard id that the score went to, so both use one
        // board.
        assertEquals("CggIrIrMtz0QAhAB", started.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    @Test
    public void achievementsUnlockAndShow() throws Exception {
        GameActivity activity = connected();
        GameNative.pay("GamePay::UnlockAchievements", "ID=CgkIfirstWin");
        assertTrue(logged("Games", "unlock CgkIfirstWin"));

        GameNative.pay("GamePay::ShowAchievements");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The two screens use different request codes, 5001 for the leaderboard and 5002 for
        // achievements.
        assertEquals(5002, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
    }

    @Test
    public void cloudSaveHandsTheSavedDataBackAndNothingWhenTheSaveCannotOpen() throws Exception {
        connected();
        // pay splits each pair at its first '=' only, so the JSON value reaches the module whole.
        GameNative.pay("GamePay::GetDataAndSave", "data={\"level\":7,\"gold\":350}");
        // settle waits until the Snapshots log shows the commit of snapshotTemp, because the
        // commit is not done when pay returns.
        assertTrue(Device.settle(() -> logged("Snapshots", "committed snapshotTemp (游戏存档)"), 5000));
        GameNative.pay("GamePay::LoadFromSnapshot");
        // LoadGameData is the native callback that the GooglePlay shadow logs, so this shows the
        // saved text came back unchanged.
        assertTrue(Device.settle(() -> logged(GameNative.TAG, "LoadGameData {\"level\":7,\"gold\":350}"), 5000));

        // Holding snapshotTemp open from outside the module makes the next LoadFromSnapshot unable
        // to open it.
        Games.Snapshots.open(null, "snapshotTemp", true);
        GameNative.pay("GamePay::LoadFromSnapshot");
        assertTrue(Device.settle(() -> !ShadowLog.getLogsForTag("SaveGame").isEmpty(), 5000));
        // After the SaveGame failure line appears, an extra 200 ms of settling gives any late
        // LoadGameData time to show up.
        Device.settle(() -> false, 200);
        // Only the first load's LoadGameData is present, so a load that cannot open the save hands
        // nothing to native code.
        assertEquals(1, ShadowLog.getLogsForTag(GameNative.TAG).stream()
                .filter(log -> log.msg.startsWith("LoadGameData")).count());
    }

    @Test
    public void callsAreAnsweredBeforeAndAfterConnecting() throws Exception {
        ActivityController<GameActivity> app = Robolectric.buildActivity(GameActivity.class).create();
        // After create but before start nothing is registered yet, so GamePay answers -1.
        assertEquals(-1, GameNative.pay("GamePay::GetModules"));
        app.start();
        // A zero wait still idles the main looper at least once, which here is enough for the
        // calls to register.
        Device.settle(() -> false, 0);
        assertEquals(200, GameNative.pay("GamePay::GetModules"));
    }

    @Test
    public void signInResultReconnectsWhenOkAndShowsTheFailureOtherwise() throws Exception {
        // Makes the client's next connect ask for sign-in, so setup starts the sign-in screen with
        // request code 9001.
        GoogleApiClient.requireSignInOnNextConnect();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertEquals(9001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // RESULT_OK for request 9001 leads the activity to connect again, after which the seven
        // calls register.
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(Device.settle(() -> GamePay.callDict.size() == 7, 5000));

        GoogleApiClient.requireSignInOnNextConnect();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // A canceled sign-in shows the failure dialog and leaves the call table empty, although
        // the first activity had filled it.
        shadowOf(activity).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals("Sign-in failed. Please try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(GamePay.callDict.isEmpty());
    }
}
