/*
 * Robolectric tests that build a real FuseActivity and act as the native engine. frame() takes the
 * GL renderer through create, resize and draw, and that draw is when queued touches are handed on
 * and a queued back ends the activity. The touch tests feed MotionEvents to the static GL view and
 * read the static Touch queue. The more-games tests call the static callbacks and idle the main
 * looper so the posted UI work runs. Each test gets a fresh activity from setup(), and the other
 * test classes reuse the static destroy helper.
 */
package com.fg.zw.plastiland.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 to 5 and 11: the engine's part is played by calling the renderer and the callbacks. */
@RunWith(RobolectricTestRunner.class)
public class FuseActivityTest {
    /**
     * The exact URL the more-games view must load, and the one URL its client keeps in the view
     * instead of opening a browser.
     */
    private static final String PORTAL = "http://www.games-portal.example/moregames/?game=plastiland";

    private ActivityController<FuseActivity> controller;
    private FuseActivity activity;

    @Before
    public void start() {
        // setup() runs create, start, resume and visible, so the GL view, audio track and sound
        // thread exist before each test body runs.
        controller = Robolectric.buildActivity(FuseActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void destroy() {
        destroy(controller);
    }

    /** Destroys the activity unless its test did, which also ends its sound thread. */
    public static void destroy(ActivityController<FuseActivity> controller) {
        // The pause/resume test destroys its own activity, so checking first keeps After from
        // driving a destroyed activity through pause again.
        if (!controller.get().isDestroyed())
            controller.pause().stop().destroy();
    }

    private void frame() {
        // mGLView is static on FuseActivity and is cast to FuseGLSurfaceView to reach its
        // mRenderer field.
        FuseRenderer renderer = ((FuseGLSurfaceView) FuseActivity.mGLView).mRenderer;
        // The GL arguments are null and the calls follow the GL thread's order: create, then a 480
        // by 800 surface, then one draw.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 480, 800);
        renderer.onDrawFrame(null);
    }

    /** An event of pointers 5 at x 100 and 6 at x 200. */
    private static MotionEvent twoPointers(int action) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Ids 5 and 6 differ from indexes 0 and 1, so the assertions can tell an id from an
            // index, and y stays at 0.
            ids[i].id = 5 + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 100 * (i + 1);
        }
        // The arguments after the coords are meta state, button state, x and y precision, device
        // id, edge flags, source and flags, all neutral here.
        return MotionEvent.obtain(t, t, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void startsTheGameWithSoundAndKeepsRunning() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FuseGLSurfaceView);
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, FuseActivity.audioTrack.getPlayState());
        assertEquals(22050, FuseActivity.audioTrack.getSampleRate());
        assertTrue(activity.soundThread.isAlive());
        // A frame with nothing queued must leave the activity running.
        frame();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void touchesAreQueuedAndAFrameHandsThemOn() {
        long t = SystemClock.uptimeMillis();
        // Checked below as 10, so 10.7f is truncated to whole pixels, not rounded.
        FuseActivity.mGLView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10.7f, 20f, 0));
        // CANCEL is queued like an up, with state 1.
        FuseActivity.mGLView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 12f, 22f, 0));
        assertEquals(2, FuseGLSurfaceView.touch.size());
        Touch down = FuseGLSurfaceView.touch.get(0);
        assertEquals(10, down.x);
        assertEquals(20, down.y);
        assertEquals(0, down.state);
        assertEquals(1, FuseGLSurfaceView.touch.get(1).state);
        frame();
        // The frame drains the static queue, so touches do not pile up from one frame to the next.
        assertTrue(FuseGLSurfaceView.touch.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void secondPointerIsSentByItsIndexAndMovesAndCancelReportEveryPointer() {
        // ACTION_POINTER_DOWN is 5 and the index shift is 8, so this is 5 | 256 = 261: a
        // pointer-down for index 1, which is id 6.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        FuseActivity.mGLView.onTouchEvent(twoPointers(pointerDown));
        FuseActivity.mGLView.onTouchEvent(twoPointers(MotionEvent.ACTION_MOVE));
        // One entry for the pointer-down, for pointer 6 only, then one per pointer for the move: 1
        // + 2 = 3.
        assertEquals(3, FuseGLSurfaceView.touch.size());
        assertEquals(6, FuseGLSurfaceView.touch.get(0).id);
        assertEquals(200, FuseGLSurfaceView.touch.get(0).x);
        assertEquals(2, FuseGLSurfaceView.touch.get(2).state);
        // touch is static, so clearing it keeps these entries out of the cancel check and out of
        // later tests.
        FuseGLSurfaceView.touch.clear();
        FuseActivity.mGLView.onTouchEvent(twoPointers(MotionEvent.ACTION_CANCEL));
        assertEquals(2, FuseGLSurfaceView.touch.size());
        assertEquals(5, FuseGLSurfaceView.touch.get(0).id);
        assertEquals(6, FuseGLSurfaceView.touch.get(1).id);
        assertEquals(1, FuseGLSurfaceView.touch.get(1).state);
        FuseGLSurfaceView.touch.clear();
    }

    @Test
    public void backEndsTheGameOnTheNextFrame() {
        // Back only queues state 4, and the activity keeps running until a frame reads it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(4, FuseGLSurfaceView.touch.get(0).state);
        frame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseResumeAndDestroyDriveTheSoundThread() {
        controller.pause();
        assertEquals(AudioTrack.PLAYSTATE_PAUSED, FuseActivity.audioTrack.getPlayState());
        controller.resume();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, FuseActivity.audioTrack.getPlayState());
        destroy(controller);
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, FuseActivity.audioTrack.getPlayState());
        assertFalse(activity.soundThread.isAlive());
    }

    @Test
    public void moreGamesShowsThePortalAndHides() {
        // Clears what setup started, so the later null check sees only what the WebView client
        // opens.
        shadowOf(activity).clearNextStartedActivities();
        FuseActivity.cb_showMoreGames();
        // Idling the main looper runs the view work the callback posted, before the view is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = activity.findViewById(R.id.webView1);
        assertEquals(PORTAL, shadowOf(view).getLastLoadedUrl());

        // Returns true for the portal URL and starts nothing, so the view keeps it. Any other URL
        // becomes an ACTION_VIEW intent, as checked next.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, PORTAL));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/", browser.getDataString());

        FuseActivity.cb_hideMoreGames();
        // A second hide, with the view already gone, must not fail.
        FuseActivity.cb_hideMoreGames();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.webView1));
    }

    @Test
    public void moreGamesOfflineShowsTheConnectionError() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, show puts up the error dialog instead of adding the web view.
        shadowOf(cm).setActiveNetworkInfo(null);
        FuseActivity.cb_showMoreGames();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection error.", shadowOf(dialog).getTitle());
        assertNull(activity.findViewById(R.id.webView1));
    }
}
