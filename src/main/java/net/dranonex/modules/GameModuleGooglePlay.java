/*
 * Connects to Google Play Games with Drive app-folder access and offers leaderboard, achievement
 * and saved-game operations to the game by putting handler objects into GamePay.callDict once the
 * client has connected. The activity lifecycle hooks build the client, connect it on start and
 * disconnect it on destroy. A failed connection can start a resolution flow whose outcome returns
 * through onActivityResult under RC_SIGN_IN. Most handlers check the connection first; when it is
 * down they only request a connect and return 0. Saved games use one snapshot named
 * "snapshotTemp": saves write it on a plain thread, and loads read it in an AsyncTask and hand the
 * text to the native LoadGameData.
 */
package net.dranonex.modules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.valtelin.pixelHero.R;

import java.io.IOException;
import java.util.TreeMap;

import net.dranonex.game.GameActivity;
import net.dranonex.game.GamePay;

public class GameModuleGooglePlay extends GameModule implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Used both when submitting scores and when opening the leaderboard screen, so both go to the
     * same board.
     */
    private static final String LEADERBOARD_ID ="CggIrIrMtz0QAhAB";
    private GoogleApiClient mGoogleApiClient;
    /**
     * onActivityResult matches on this code to clear the sign-in flags and reconnect.
     */
    private static int RC_SIGN_IN = 9001;
    private static final int RC_SAVED_GAMES = 9009;
    /**
     * Set while a resolution activity is pending, so repeated onConnectionFailed callbacks do not
     * launch a second one.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets the first failed connection start sign-in on its own; once cleared, only SignInClicked
     * can start resolution again.
     */
    private boolean mAutoStartSignInFlow = true;
    private boolean mSignInClicked = false;
    private String mAccountName = "";
    private long mAccountScore = 0;

    @Override
    public void onActivityCreate() {
        Log.d("GameModuleGooglePlay","onActivityCreate");
        // Create the Google Api Client with access to Games and Drive
        mGoogleApiClient = new GoogleApiClient.Builder(GameActivity.self)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER)
                .build();
    }


    @Override
    public void onActivityStart() {
        Log.d("GameModuleGooglePlay","onActivityStart");
        // Returns at once; the outcome arrives later through onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onActivityDestroy() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("GameModuleGooglePlay","onConnectionFailed");
        if (mResolvingConnectionFailure) {
            // Already resolving, ignore the call to onConnectionFailed
            return;
        }

        // Both flags are cleared before resolving, so a failure that comes back after resolution
        // does not start another one automatically.
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked = false;


            mResolvingConnectionFailure = true;

            if (!BaseGameUtils.resolveConnectionFailure(GameActivity.self,
                    mGoogleApiClient, connectionResult, RC_SIGN_IN,
                    "There was an issue with sign-in, please try again later.")) {
                // A false result means no resolution is pending, so the flag is reset and a later
                // sign-in attempt is not ignored.
                mResolvingConnectionFailure = false;
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d("GameModuleGooglePlay","onConnected");



        // Handlers are registered only after a successful connection, so their keys are absent
        // from callDict before that; each reconnect puts fresh instances under the same keys,
        // replacing the old ones.
        GamePay.callDict.put("GamePay::ShowLeaderboards", new ShowLeaderboards());
        GamePay.callDict.put("GamePay::CommitScore", new CommitScore());
        GamePay.callDict.put("GamePay::GetModules", new GetModules());
        GamePay.callDict.put("GamePay::UnlockAchievements", new UnlockAchievements());
        GamePay.callDict.put("GamePay::ShowAchievements", new ShowAchievements());
        GamePay.callDict.put("GamePay::GetDataAndSave", new GetDataAndSave());
        GamePay.callDict.put("GamePay::LoadFromSnapshot", new LoadFromSnapshot());
    }
    /**
     * Returns 0 whether or not the screen opened, so a call made while disconnected has to be
     * repeated after the connection succeeds.
     */
    public class ShowAchievements implements GamePay.CallMethod{

        /**
         * onActivityResult only reacts to RC_SIGN_IN, so the result for this request code is
         * ignored.
         */
        private static final int REQUEST_ACHIEVEMENTS = 5002;

        @Override
        public int call(TreeMap<String, String> GamePay_Params) {
            Log.d("callShowAchievements", "callShowAchievements");
            if(mGoogleApiClient.isConnected()){
                Log.d("callShowAchievements", "show");
                GameActivity.self.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
            }else{
                Log.d("callShowAchievements", "mGoogleApiClient.connect");
                mGoogleApiClient.connect();
            }
            return 0;
        }
    }
    public class GetModules implements GamePay.CallMethod{

        @Override
        public int call(TreeMap<String, String> GamePay_Params) {
            Log.d("GameModuleGooglePlay","getModules");
            // Returns the fixed value 200 without touching the client, so it works before any
            // connection.
            return 200;
        }
    }

    public class UnlockAchievements implements GamePay.CallMethod{

        @Override
        public int call(TreeMap<String, String> GamePay_Params) {
            Log.d("callUnlockAchievement", "callUnlockAchievement");
            // While disconnected, the unlock for the "ID" parameter is dropped rather than queued;
            // only a reconnect is requested.
            if(!mGoogleApiClient.isConnected()){
                mGoogleApiClient.connect();
            }else{
                Games.Achievements.unlock(mGoogleApiClient, GamePay_Params.get("ID"));
            }
            return 0;
        }
    }
    public class CommitScore implements GamePay.CallMethod {

        @Override
        public int call(TreeMap<String, String> params) {
            Log.d("callCommitScore", "callCommitScore");
            if(mGoogleApiClient!=null && mGoogleApiClient.isConnected()){
                // Any exception is caught and turned into a reconnect, including the
                // NumberFormatException from a missing or non-numeric "score"; for example "1500"
                // is submitted as 1500L.
                try {
                    Log.d("callCommitScore",params.get("score"));
                    Games.Leaderboards.submitScore(mGoogleApiClient, LEADERBOARD_ID, Long.parseLong(params.get("score")));
                }catch (Exception e){
                    mGoogleApiClient.connect();
                }
            }else{
                mGoogleApiClient.connect();
            }
            return 0;
        }
    }
    public class ShowLeaderboards implements GamePay.CallMethod {

        /**
         * Like REQUEST_ACHIEVEMENTS, this result is not handled in onActivityResult.
         */
        private static final int REQUEST_LEADERBOARD = 5001;

        @Override
        public int call(TreeMap<String, String> params) {
            Log.d("callShowLeaderboards", "callShowLeaderboards");
            if(mGoogleApiClient.isConnected()){
                Log.d("callShowLeaderboards", "show");
                GameActivity.self.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, LEADERBOARD_ID), REQUEST_LEADERBOARD);
            }else{
                Log.d("callShowLeaderboards", "mGoogleApiClient.connect");
                mGoogleApiClient.connect();
            }
            return 0;
        }
    }
    public class LoadFromSnapshot implements GamePay.CallMethod {
        /**
         * Written in doInBackground and read in onPostExecute of the same task.
         */
        private byte[] mSaveGameData;
        private String mCurrentSaveName = "snapshotTemp";
        @Override
        public int call(TreeMap<String, String> GamePay_Params) {
            Log.d("GameModuleGooglePlay","LoadFromSnapshotCall");
            AsyncTask<Void, Void, Integer> loadTask = new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params){
                    Log.d("GameModuleGooglePlay","LoadFromSnapshot -- doInBackground");
                    // Reset first so that onPostExecute skips LoadGameData whenever the open fails
                    // or the read throws.
                    mSaveGameData = null;
                    // await() blocks, which is why this runs in doInBackground; passing true
                    // creates the snapshot if it does not exist yet.
                    Snapshots.OpenSnapshotResult result = Games.Snapshots.open(mGoogleApiClient,
                            mCurrentSaveName, true).await();
                    if(result.getStatus().isSuccess()) {
                        Log.d("GameModuleGooglePlay","LoadFromSnapshot -- result.getStatus().isSuccess()");
                        Snapshot snapshot = result.getSnapshot();
                        // Opening the snapshot was a success.
                        try {
                            // Load the game data from the Snapshot

                            Log.d("GameModuleGooglePlay","LoadFromSnapshot");



                            mSaveGameData = snapshot.getSnapshotContents().readFully();

                        } catch (IOException e) {
                            Log.e("SaveGame", "Error while reading Snapshot.", e);
                        }
                        // Loading changes nothing, so the snapshot is released without committing.
                        Games.Snapshots.discardAndClose(mGoogleApiClient, snapshot);
                    } else {
                        Log.e("SaveGame", "Error while loading: "
                                + result.getStatus().getStatusCode()
                                + result.toString()+result.getStatus().toString());
                    }

                    // onPostExecute receives this code but decides only on mSaveGameData.
                    return result.getStatus().getStatusCode();

                }

                @Override
                protected void onPostExecute(Integer status) {
                    if (mSaveGameData == null) {
                        return;
                    }
                    // Decoded with the platform default charset, the same one String.getBytes()
                    // uses when GetDataAndSave stores the text.
                    String data = new String(mSaveGameData);
                    Log.d("GameModuleGooglePlay","LoadGameData");
                    LoadGameData(data);
                }
            };

            loadTask.execute();
            return 0;
        }
    }
    public class GetDataAndSave implements GamePay.CallMethod {
        private byte[] saveData;
        @Override
        public int call(TreeMap<String, String> GamePay_Params) {
            Log.d("GameModuleGooglePlay","getDataAndSave");
                // While disconnected, this save is dropped and only a connect is requested.
                if(!mGoogleApiClient.isConnected()){
                    mGoogleApiClient.connect();
                }else {
                String data = GamePay_Params.get("data");
                saveData = data.getBytes();
                AutoSaveGamesData(saveData);
            }
                return 0;
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("GameModuleGooglePlay","onConnectionSuspended");
        // Reconnects right away instead of waiting for the client to recover.
        mGoogleApiClient.connect();
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {
        Log.d("GameModuleGooglePlay", "onActivityResult");
        // Only sign-in results are handled; the leaderboard and achievements request codes fall
        // through untouched.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            Log.d("GameModuleGooglePlay", "onActivityResult resultCode"+String.valueOf(responseCode));
            if (responseCode == Activity.RESULT_OK) {
                Log.d("GameModuleGooglePlay", "onActivityResult connect");
                // A new connect leads to onConnected, which registers the handlers again.
                mGoogleApiClient.connect();// 登陆完毕后再次连接
            } else {
                BaseGameUtils.showActivityResultError(GameActivity.self,
                        requestCode, responseCode,
                        R.string.sign_in_failed);// 登陆失败
            }
        }
    }

    /**
     * Runs on the UI thread, because it is called from onPostExecute.
     */
    private native void LoadGameData(String data);


    /**
     * Blocks on await(), so it must be called off the main thread. It opens or creates the named
     * snapshot, replaces its bytes and commits with the cover and description. It returns null
     * when the open fails, and returns the commit as a PendingResult that is not awaited.
     */
    private PendingResult<Snapshots.CommitSnapshotResult> writeSnapshot(
            String newSaveName, byte[] data, Bitmap coverImage, String desc) {
        Snapshots.OpenSnapshotResult result = Games.Snapshots.open(mGoogleApiClient,
                newSaveName, true).await();
        PendingResult<Snapshots.CommitSnapshotResult> pRes = null;
        if (result.getStatus().isSuccess()) {
            Snapshot snapshot = result.getSnapshot();


            snapshot.getSnapshotContents().writeBytes(data);
            SnapshotMetadataChange metaChange = new SnapshotMetadataChange.Builder()
                    .setCoverImage(coverImage).setDescription(desc).build();
            pRes = Games.Snapshots
                    .commitAndClose(mGoogleApiClient, snapshot, metaChange);
        }
        return pRes;
    }

    /** Starts the sign in flow */
    private void SignInClicked() {
        // Lets the next onConnectionFailed start resolution even after the automatic attempt has
        // been used up.
        mSignInClicked = true;
        mGoogleApiClient.connect();
    }

    /** Sign out the user */
    private void SignOutclicked() {
        // Clearing the flag keeps a later connection failure from reopening the sign-in flow.
        mSignInClicked = false;
        Games.signOut(mGoogleApiClient);
    }

    /**
     * Writes on a new thread because writeSnapshot blocks; it always overwrites the single
     * "snapshotTemp" save.
     */
    public void AutoSaveGamesData(final byte[] saveData) {
        if(!mGoogleApiClient.isConnected()){
            mGoogleApiClient.connect();
            return;
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Log.d("GameModuleGooglePlay", "AutoSaveGamesData");
                String newSnapshotFilename = "snapshotTemp";
                // A blank 60x60 RGB_565 bitmap is the snapshot cover, since setCoverImage is
                // always given an image.
                Bitmap coverImage = Bitmap.createBitmap(60, 60,
                        Bitmap.Config.RGB_565);

                String desc = "游戏存档";

                // 写入快照
                writeSnapshot(newSnapshotFilename, saveData, coverImage,
                        desc);

                Log.d("GameModuleGooglePlay", "AutoSaveGamesDataEnd");
            }
        };

        new Thread(run).start();
    }

}
