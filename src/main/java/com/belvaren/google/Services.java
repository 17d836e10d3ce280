/*
 * Wraps a Google Play Games client for one activity: it builds the client with the Plus and Games
 * APIs and scopes, passes connection events to Runnables supplied by the caller, and opens
 * achievement or leaderboard screens or unlocks and increments achievements only while connected.
 * A failed connection goes through onConnectionFailed, which may start a resolution with
 * RC_SIGN_IN; the host activity must pass its results to onActivityResult so that a successful
 * resolution reconnects. Three flags limit this to one resolution at a time and one automatic
 * attempt. A nested outbox saves pending accomplishment state to the "plastiland" preferences
 * file, which unlock also uses for its per-achievement flags.
 */
package com.belvaren.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

public class Services implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Only RC_SIGN_IN is matched in onActivityResult, so results from the screens opened with
     * RC_UNUSED are ignored.
     */
    private final static int RC_RESOLVE = 5000;
    private final static int RC_UNUSED = 5001;
    private final static int RC_SIGN_IN = 9001;

    private GoogleApiClient mGoogleApiClient;

    /**
     * True while a resolution started by onConnectionFailed is pending; it is cleared in
     * onActivityResult or when the resolution cannot start.
     */
    private boolean mResolvingConnectionFailure = false;
    private boolean mSignInClicked = false;
    /**
     * Set to false after the first failure, so only one automatic resolution happens; after that
     * only connect() can trigger one.
     */
    private boolean mAutoStartSignInFlow = true;

    public AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();

    private Runnable onConnected = null;
    private Runnable onFailed = null;
    private Runnable onConnectionSuspended = null;

    private Activity ctx = null;

    /**
     * Any Runnable may be null, because each callback checks before it runs one. The client is
     * built but not connected, so the caller must call connect(). Loading the outbox here replaces
     * its default values with any values already saved.
     */
    public Services(Activity activity, Runnable onConnectedfnk, Runnable onFailedfnk, Runnable onConnectionSuspendedfnk) {
        ctx = activity;
        onConnected = onConnectedfnk;
        onFailed = onFailedfnk;
        onConnectionSuspended = onConnectionSuspendedfnk;
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        mOutbox.loadLocal(ctx);
    }

    /**
     * Returns the same result as isConnected.
     */
    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public boolean isConnected() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    public void connect() {
        if (mGoogleApiClient != null) {
            // Setting this flag means that if the connection fails, onConnectionFailed starts a
            // resolution even after the automatic attempt has been used.
            mSignInClicked = true;
            mGoogleApiClient.connect();
        }

    }

    public void disconnect() {
        mSignInClicked = false;
        Games.signOut(mGoogleApiClient);
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    public void showAchievments( ) {
        if (isSignedIn()) {
            // The result comes back under RC_UNUSED, which onActivityResult ignores.
            ctx.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
        }
        else
        {
            // The message resource is looked up by name at run time, so a string named
            // achievements_not_available must exist in the app package.
            final int id = ctx.getResources().getIdentifier("achievements_not_available", "string", ctx.getPackageName());
            BaseGameUtils.makeSimpleDialog(ctx, ctx.getString(id)).show();
        }
    }

    public void showLeaderboard( ) {
        if (isSignedIn()) {
            ctx.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGoogleApiClient), RC_UNUSED);
        }
        else
        {
            // The leaderboard path shows the same achievements message.
            final int id = ctx.getResources().getIdentifier("achievements_not_available", "string", ctx.getPackageName());
            BaseGameUtils.makeSimpleDialog(ctx, ctx.getString(id)).show();
        }
    }

    /**
     * The achivment argument is a string resource whose value is the Play Games achievement ID.
     * When offline, only a toast reading "<achievement>: toast" is shown and nothing is queued.
     */
    public void unlockAchievement( int achivment,String toast) {
        if (isSignedIn()) {
            Games.Achievements.unlock(mGoogleApiClient, ctx.getString(achivment));
        }
        else
        {
            final int id = ctx.getResources().getIdentifier("achievement", "string", ctx.getPackageName());
            Toast.makeText( ctx, ctx.getString(id) + ": " + toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlocks once for each achievement, based on a flag stored under its ID string. The flag is
     * only written after a signed-in unlock. For example, an offline call leaves it at 0, so a
     * later call while signed in still unlocks; a second signed-in call reads 1 and does nothing.
     */
    public void unlock( int achivmentId ) {
        String achievmentIdStr = ctx.getString(achivmentId);
        SharedPreferences prefs = ctx.getSharedPreferences("plastiland",Context.MODE_PRIVATE);

        int completed = prefs.getInt(achievmentIdStr,  0 );
        if (  completed == 0 && isSignedIn() ) {                    // not completed yet
            Games.Achievements.unlock(mGoogleApiClient, achievmentIdStr );
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(achievmentIdStr, 1);
            editor.commit();
        }
    }

    /**
     * Increments made while offline are dropped and not stored.
     */
    public void increment( int achivmentId, int value ) {
        if (isSignedIn())
            Games.Achievements.increment(mGoogleApiClient, ctx.getString(achivmentId), value );
    }

    /**
     * Request codes other than RC_SIGN_IN are ignored. Both flags are reset so that a later
     * failure can start a new resolution. Reconnecting ends in either onConnected or
     * onConnectionFailed.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        switch (requestCode){
            case RC_SIGN_IN:
                mSignInClicked = false;
                mResolvingConnectionFailure = false;
                if (responseCode == Activity.RESULT_OK) {
                    mGoogleApiClient.connect();
                } else {
                    // Bring up an error dialog to alert the user that sign-in failed.
                    final int id = ctx.getResources().getIdentifier("signin_other_error", "string", ctx.getPackageName());
                    BaseGameUtils.showActivityResultError(ctx,requestCode,responseCode, id);
                }
                break;
        }
    }

    /**
     * Get the display name for the signed-in user.
     * Must only be called when signed in!
     */
    public String getPlayerName() {
        // Returns "???" when the client reports no current player.
        Player player = Games.Players.getCurrentPlayer(mGoogleApiClient);

        String name ="???";
        if (player == null) {
            Log.w("GOOGLE PLAY SERVICES", "mGamesClient.getCurrentPlayer() is NULL!");
        } else {
            name = player.getDisplayName();
        }

        return name;
    }


    /**
     * A score of -1 and a step count of 0 mean nothing is pending, which matches isEmpty. State is
     * only saved when saveLocal is called.
     */
    public class AccomplishmentsOutbox {
        public boolean mPrimeAchievement = false;
        public boolean mHumbleAchievement = false;
        public boolean mLeetAchievement = false;
        public boolean mArrogantAchievement = false;
        public int mBoredSteps = 0;
        public int mEasyModeScore = -1;
        public int mHardModeScore = -1;

        /**
         * A score of 0 counts as pending, because only negative scores are treated as empty.
         */
        public boolean isEmpty() {
            return !mPrimeAchievement && !mHumbleAchievement && !mLeetAchievement &&
                    !mArrogantAchievement && mBoredSteps == 0 && mEasyModeScore < 0 &&
                    mHardModeScore < 0;
        }

        /**
         * Each field is stored under its own name, and commit writes the values synchronously.
         */
        public void saveLocal(Context ctx) {
            SharedPreferences.Editor editor = ctx.getSharedPreferences("plastiland", Context.MODE_PRIVATE).edit();
            editor.putBoolean("mPrimeAchievement", mPrimeAchievement);
            editor.putBoolean("mHumbleAchievement", mHumbleAchievement);
            editor.putBoolean("mLeetAchievement", mLeetAchievement);
            editor.putBoolean("mArrogantAchievement", mArrogantAchievement);
            editor.putInt("mBoredSteps", mBoredSteps);
            editor.putInt("mEasyModeScore", mEasyModeScore);
            editor.putInt("mHardModeScore", mHardModeScore);
            editor.commit();
        }

        public void loadLocal(Context ctx) {
            SharedPreferences prefs = ctx.getSharedPreferences("plastiland", Context.MODE_PRIVATE);
            // The current field values are the defaults, so a key that is missing keeps the value
            // already in memory.
            mPrimeAchievement = prefs.getBoolean("mPrimeAchievement", mPrimeAchievement);
            mHumbleAchievement = prefs.getBoolean("mHumbleAchievement", mHumbleAchievement);
            mLeetAchievement = prefs.getBoolean("mLeetAchievement", mLeetAchievement);
            mArrogantAchievement = prefs.getBoolean("mArrogantAchievement", mArrogantAchievement);
            mBoredSteps = prefs.getInt("mBoredSteps", mBoredSteps);
            mEasyModeScore = prefs.getInt("mEasyModeScore", mEasyModeScore);
            mHardModeScore = prefs.getInt("mHardModeScore", mHardModeScore);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        Log.d("TEST", "onConnectionFailed(): attempting to resolve");
        // While a resolution is pending, further failures are only logged and onFailed does not
        // run.
        if (mResolvingConnectionFailure) {
            Log.d("TEST", "onConnectionFailed(): already resolving");
        }
        else {
            // A resolution only starts on the first automatic failure or after an explicit
            // connect(); otherwise the failure is only reported through onFailed.
            if (mSignInClicked || mAutoStartSignInFlow) {
                mAutoStartSignInFlow = false;
                mSignInClicked = false;
                mResolvingConnectionFailure = true;


                final int id = ctx.getResources().getIdentifier("signin_other_error", "string", ctx.getPackageName());
                // If no resolution could be started, the flag is cleared so that a later failure
                // can try again. onFailed runs in both cases.
                if ( BaseGameUtils.resolveConnectionFailure(ctx, mGoogleApiClient, connectionResult,RC_SIGN_IN,ctx.getString(id)) == false ) {
                    mResolvingConnectionFailure = false;
                }
            }
            if ( onFailed != null )
                onFailed.run();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Signals a successful connection, including a reconnect after the sign-in resolution in
        // onActivityResult.
        if ( onConnected != null )
            onConnected.run();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        if ( onConnectionSuspended != null )
            onConnectionSuspended.run();
    }

}
