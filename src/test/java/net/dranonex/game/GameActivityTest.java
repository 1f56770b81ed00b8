/*
 * Drives GameActivity through Robolectric from create to destroy and checks what the launch does,
 * using the log and GamePay's shared call table. After create, the native side holds the
 * activity's GamePay, a launch event is logged and no calls are registered. After start and
 * resume, the seven Play games calls appear once the client connects, and destroy disconnects it.
 */
package net.dranonex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import host.Device;
import host.GameNative;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private static boolean logged(String tag, String msg) {
        // ShadowLog keeps every line logged during the test, so this matches any earlier line with
        // exactly this tag and message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(msg));
    }

    @Test
    public void launchRunsTheModulesAndRegistersPlayGamesCallsOnceConnected() throws Exception {
        ActivityController<GameActivity> app = Robolectric.buildActivity(GameActivity.class).create();
        assertSame(GameActivity.payInstance, GameNative.gamePay);
        assertTrue(logged("FirebaseAnalytics", "logEvent 启动游戏 Bundle[{}]"));
        assertTrue(GamePay.callDict.isEmpty());

        app.start().resume();
        // Registration follows the client's connection rather than resume itself, so settle runs
        // the main looper and polls for up to 5000 ms.
        assertTrue(Device.settle(() -> !GamePay.callDict.isEmpty(), 5000));
        assertEquals(new HashSet<>(Arrays.asList("GamePay::ShowLeaderboards", "GamePay::CommitScore",
                "GamePay::GetModules", "GamePay::UnlockAchievements", "GamePay::ShowAchievements",
                "GamePay::GetDataAndSave", "GamePay::LoadFromSnapshot")), GamePay.callDict.keySet());

        app.pause().stop().destroy();
        assertTrue(logged("GoogleApiClient", "disconnected"));
    }
}
