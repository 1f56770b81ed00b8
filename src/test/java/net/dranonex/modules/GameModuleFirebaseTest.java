/*
 * Checks that GameModuleFirebase.targetEvent logs nothing before the activity is created, and
 * after create logs each event under FirebaseAnalytics behind the launch event.
 */
package net.dranonex.modules;

import static org.junit.Assert.assertEquals;

import net.dranonex.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameModuleFirebaseTest {
    @Test
    public void eventsBeforeCreateAreDroppedAndLoggedAfter() {
        // The expected log holds no "early" line, so this call is neither logged now nor replayed
        // after create.
        GameModuleFirebase.targetEvent("early");
        Robolectric.buildActivity(GameActivity.class).create();
        GameModuleFirebase.targetEvent("level_up");

        assertEquals("[logEvent 启动游戏 Bundle[{}], logEvent level_up Bundle[{}]]",
                ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).toList().toString());
    }
}
