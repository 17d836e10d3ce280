/*
 * Robolectric tests of the Play Games wrapper that FuseActivity creates, run against the stubs.
 * There, connecting before sign-in fails and starts a sign-in resolution, and starting that
 * resolution makes the next connect succeed. answerSignIn completes the resolution that the
 * activity opened on start, so each test chooses whether it is signed in. Unlocks and increments
 * are checked through the lines the Games stub logs under its tag, and the outbox test checks
 * local saving through a fresh Services.
 */
package com.fg.zw.plastiland.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belvaren.google.Services;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 10, through the Services that FuseActivity makes. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private ActivityController<FuseActivity> controller;
    private FuseActivity activity;
    private Services gp;

    @Before
    public void start() throws ReflectiveOperationException {
        controller = Robolectric.buildActivity(FuseActivity.class).setup();
        activity = controller.get();
        // gp is private in FuseActivity, so reflection reads the instance the activity built
        // instead of making a second one.
        java.lang.reflect.Field field = FuseActivity.class.getDeclaredField("gp");
        field.setAccessible(true);
        gp = (Services) field.get(activity);
    }

    @After
    public void destroy() {
        FuseActivityTest.destroy(controller);
    }

    /** Answers the sign-in resolution that connecting on start opened. */
    private void answerSignIn(int resultCode) {
        // This is the resolution started when onStart connected, and it must carry 9001, the
        // sign-in request code.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        // Delivers the result to the activity. Starting the resolution already set the stub's
        // signedIn, so with RESULT_OK the reconnect succeeds.
        shadowOf(activity).receiveResult(signIn.intent, resultCode, null);
    }

    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private int unlocksLogged(String id) {
        int n = 0;
        // Counts exact matches of the line the Games stub logs per unlock, so a repeated send
        // shows as 2.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games"))
            if (item.msg.equals("unlock " + id))
                n++;
        return n;
    }

    @Test
    public void signInThroughTheResolutionConnects() {
        assertFalse(gp.isConnected());
        answerSignIn(Activity.RESULT_OK);
        assertTrue(gp.isConnected());
        // "Player" is the name the Games stub gives while the client is connected.
        assertEquals("Player", gp.getPlayerName());
    }

    @Test
    public void canceledSignInShowsTheErrorAndStaysSignedOut() {
        answerSignIn(Activity.RESULT_CANCELED);
        assertFalse(gp.isConnected());
        assertEquals(activity.getString(R.string.signin_other_error), latestDialogMessage());
        // "???" is what the wrapper reports when no player is connected.
        assertEquals("???", gp.getPlayerName());
    }

    @Test
    public void stopSignsOutAndTheNextStartAsksAgain() {
        answerSignIn(Activity.RESULT_OK);
        // A new 9001 request below appears only if stop also cleared the stub's signedIn, which
        // only Games.signOut does; otherwise connecting on start would succeed at once.
        controller.pause().stop();
        assertFalse(gp.isConnected());
        controller.start().resume();
        answerSignIn(Activity.RESULT_OK);
        assertTrue(gp.isConnected());
    }

    @Test
    public void screensOpenWhenSignedIn() {
        answerSignIn(Activity.RESULT_OK);
        FuseActivity.showAchievments();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        // Both screens use request code 5001, which is distinct from the sign-in's 9001.
        assertEquals(5001, achievements.requestCode);
        gp.showLeaderboard();
        ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", leaderboards.intent.getAction());
        assertEquals(5001, leaderboards.requestCode);
    }

    @Test
    public void screensAreNotAvailableWhenSignedOut() {
        // Drops the sign-in resolution started on start, so the null check sees only what
        // showLeaderboard starts.
        shadowOf(activity).clearNextStartedActivities();
        gp.showLeaderboard();
        assertEquals(activity.getString(R.string.achievements_not_available), latestDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void engineUnlocksAreSentOncePerDeviceWhenSignedIn() {
        // Signed out here, so neither this unlock nor the increment below is logged.
        FuseActivity.aboutShowed();
        gp.increment(R.string.achievement_first_planet, 2);
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());
        answerSignIn(Activity.RESULT_OK);
        // Two calls give one logged unlock.
        FuseActivity.aboutShowed();
        FuseActivity.aboutShowed();
        FuseActivity.thirdWorldCompleted();
        assertEquals(1, unlocksLogged("achievement_see_credits"));
        assertEquals(1, unlocksLogged("achievement_third_planet"));
        gp.increment(R.string.achievement_first_planet, 2);
        // Entries 0 and 1 are the two unlocks, so the increment is entry 2 and nothing from before
        // sign-in was logged.
        assertEquals("increment achievement_first_planet by 2", ShadowLog.getLogsForTag("Games").get(2).msg);
    }

    @Test
    public void unlockAchievementToastsWhenSignedOutAndSendsWhenSignedIn() {
        gp.unlockAchievement(R.string.achievement_first_blood, "First blood");
        // When signed out, the unlock shows a toast prefixed with "Achievement: " and sends
        // nothing.
        assertEquals("Achievement: First blood", ShadowToast.getTextOfLatestToast());
        assertEquals(0, unlocksLogged("achievement_first_blood"));
        answerSignIn(Activity.RESULT_OK);
        gp.unlockAchievement(R.string.achievement_first_blood, "First blood");
        assertEquals(1, unlocksLogged("achievement_first_blood"));
    }

    @Test
    public void outboxIsKeptAcrossStarts() {
        assertTrue(gp.mOutbox.isEmpty());
        // Any pending flag makes the outbox non-empty.
        gp.mOutbox.mLeetAchievement = true;
        assertFalse(gp.mOutbox.isEmpty());
        gp.mOutbox.mBoredSteps = 3;
        gp.mOutbox.mEasyModeScore = 1200;
        gp.mOutbox.saveLocal(activity);

        // A fresh Services, with null for its other arguments, reloads what saveLocal stored.
        Services.AccomplishmentsOutbox loaded = new Services(activity, null, null, null).mOutbox;
        assertTrue(loaded.mLeetAchievement);
        assertFalse(loaded.mPrimeAchievement);
        assertEquals(3, loaded.mBoredSteps);
        assertEquals(1200, loaded.mEasyModeScore);
        // A score that was never set reads back as -1, and an unset flag reads back as false.
        assertEquals(-1, loaded.mHardModeScore);
    }
}
