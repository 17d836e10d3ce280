/*
 * Runs the game as a full-screen activity that loads the fuse native library, shows a GL surface,
 * streams audio produced by native code, and offers static entry points that unlock achievements
 * and show or hide a more-games web panel. onCreate puts the activity in static fields, builds the
 * Services instance, the GL view and the audio track, and then calls nativeInit with the APK path,
 * the files directory and the screen size. Native code is called from the UI, GL and sound
 * threads. The audioTrack lock keeps nativeSoundFill from overlapping the renderer's nativeUpdate,
 * and the mGLView lock guards the shared touch queue. onPause and onDestroy order the native calls
 * around the GL and sound threads.
 */
package com.fg.zw.plastiland.full;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quataro.Platform;
import com.belvaren.google.Services;

public class FuseActivity extends Activity {
	/**
	 * Set in onCreate, so the static methods that reach the activity through it must not run
	 * before then.
	 */
	public static FuseActivity mainActivity;
    /**
     * Besides being the content view, it is the lock for the touch queue, taken by onBackPressed,
     * onPause, the touch view and the renderer's frame.
     */
    public static GLSurfaceView mGLView;

    static {
        // Runs when the class is first loaded, before any native method here can be called.
        System.loadLibrary("fuse");
    }

    /**
     * Its monitor keeps nativeSoundFill on the sound thread and nativeUpdate on the GL thread from
     * running at the same time.
     */
    public static AudioTrack audioTrack;
    /**
     * Written on the GL thread and read in a busy loop on the UI thread, so it is volatile to make
     * the write visible.
     */
    public static volatile boolean paused;
    
    /**
     * Non-null only while the panel is attached; cb_hideMoreGames removes it and clears the field.
     */
    static View m_moreGamesView;
    static final String MORE_GAMES_URL = "http://www.games-portal.example/moregames/?game=plastiland";
    
    private Services gp = null;
    /**
     * One chunk of samples shared between native code and the audio track; its length is the
     * minimum byte size halved, because each short is two bytes, e.g. 4096 bytes gives 2048
     * shorts, or 1024 stereo frames.
     */
    public short[] buffer;
    Thread soundThread;
    
    /**
     * Posted to the UI thread with runOnUiThread, while the unlock methods below call the Services
     * instance on whatever thread calls them.
     */
    public static void showAchievments () {
    	Log.d("[plastic]", "show achievments");
    	
    	mainActivity.runOnUiThread(new Runnable() {
    		public void run () {
    			mainActivity.gp.showAchievments();
    		}
    	});
	}
    
    /**
     * Each of these methods unlocks one achievement, named by its string resource id.
     */
    public static void aboutShowed ()
    {
    	Log.d("[plastic]", "about achievment");
    	mainActivity.gp.unlock(R.string.achievement_see_credits);
    }
    	
	public static void tutorialCompleted ()
	{
		Log.d("[plastic]", "tutorial achievment");
		mainActivity.gp.unlock(R.string.achievement_first_blood);
	}
	
	public static void firstWorldCompleted ()
	{
		Log.d("[plastic]", "fw achievment");
		mainActivity.gp.unlock(R.string.achievement_first_planet);
	}
	
	public static void secondWorldCompleted ()
	{
		Log.d("[plastic]", "sw achievment");
		mainActivity.gp.unlock(R.string.achievement_second_planet);
	}
	
	public static void thirdWorldCompleted ()
	{
		Log.d("[plastic]", "tw achievment");
		mainActivity.gp.unlock(R.string.achievement_third_planet);
	}

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// Set first so that static callbacks and Platform.openURL can reach this activity.
    	mainActivity = this;
    	Platform.mainActivity = this;
    	
    	// Window features have to be requested before any content is set, so this precedes
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
        						  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
        						  WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
        						  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        super.onCreate(savedInstanceState);

		Log.d("TEST", "INITING");

        // The three Runnables only log, except the third, which calls connect again on the same
        // instance.
        gp = new Services(this, new Runnable() {
				public void run() {
					Log.d("TEST", "connection success");
					}},
			new Runnable() {
				public void run() {
					Log.d("TEST", "connection failed");
				}},
			new Runnable() {
				public void run() {
					Log.d("TEST", "connection suspended");
					mainActivity.gp.connect();
				}});
    	
		String apkPath = null;
        	
        try {
        	apkPath = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo.sourceDir;
        }
        catch(PackageManager.NameNotFoundException e) {
        	
        }

        // The app's private files directory, passed to native code as its config path.
        String configPath = getFilesDir().getAbsolutePath();
        
        mGLView = new FuseGLSurfaceView(this);
        setContentView(mGLView);

        soundInit();
        
        // The whole display size in pixels goes to nativeInit; the renderer later reports the real
        // surface size through nativeResize.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        Log.e("plastiland",apkPath);
        nativeInit(apkPath, configPath, dm.widthPixels, dm.heightPixels);
    }
    
    /**
     * The default handling is not called, so the activity stays open; a touch with id 0 at (0,0)
     * and state 4 is queued and reaches native code on the next frame.
     */
    public void onBackPressed() {
    	synchronized (mGLView) {
    		FuseGLSurfaceView.touch.add(new Touch(0,0,0, 4));
    	}
    }

    @Override protected void onDestroy() {
    	super.onDestroy();

        // Audio is stopped before nativeFree. Stopping also ends the sound thread's loop, which is
        // waited for so that nativeFree never runs during a sound fill.
        soundFree();
        try {
        	soundThread.join();
        }
        catch (InterruptedException e) {
        }
        nativeFree();
    }
    
    /**
     * Paired with onStop, so the Services connection is made each time the activity becomes
     * visible.
     */
    @Override protected void onStart()
    {
    	super.onStart();
        if (gp != null)
        {
    	gp.connect();
        }
    }
    
    @Override protected void onStop() {
    	super.onStop();
        if (gp != null) {
          if (gp.isConnected()) {
           gp.disconnect();
          }
        }
    }

    /**
     * The lock is held while the pause is queued, so no frame can run between clearing the flag
     * and pausing the view.
     */
    @Override protected void onPause() {
    	synchronized (mGLView) {

    		// Cleared before queueing, so the wait below ends only on the write made for this
    		// pause.
    		paused = false;

    		mGLView.queueEvent(new Runnable() {
    			public void run() {
    				nativePause();
    				paused = true;
    			}
    		});

    		super.onPause();
    		mGLView.onPause();
    	}

    	// wait for the GL thread to finish pausing the native side
    	while (!paused);
    	// Audio is paused only after native code has paused; the sound thread then sleeps in 100
    	// ms steps instead of filling.
    	audioTrack.pause();
    }

    @Override protected void onResume() {
    	super.onResume();
    	mGLView.onResume();
    	// Unlike nativePause, this runs on the UI thread, and play comes last so the sound thread
    	// fills again only after native code has resumed.
    	nativeResume();
    	audioTrack.play();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	gp.onActivityResult(requestCode, resultCode, data);
    }
    
    protected void soundInit() {
    	// 22050 Hz, stereo, 16-bit PCM; the result is a size in bytes.
    	int bufferSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
    	System.out.println(String.format("sound buffer size: %d", bufferSize));

    	buffer = new short[bufferSize/2];

    	// Streaming mode with the minimum buffer size; play starts at once, so the thread below
    	// starts filling as soon as it runs.
    	audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
    	audioTrack.play();

    	// While playing, each pass fills the buffer natively and writes it to the track; while
    	// paused it sleeps 100 ms and checks again.
    	soundThread = new Thread(new Runnable() {
    		public void run() {
    			while(true) {
    				// The stopped state ends the thread for good. The stop in soundFree causes it.
    				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED)
    						break;
    				if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
    					synchronized (audioTrack) {
    						nativeSoundFill(buffer);
    					}
    					audioTrack.write(buffer, 0, buffer.length);
    					audioTrack.flush();
    				}
    				else {
    					try {
    						Thread.sleep(100);
    					}
    					catch (Exception e) {
    					}
    				}
    			}
    		}
    	});

    	soundThread.setPriority(Thread.MAX_PRIORITY);
    	soundThread.start();
    }

    protected void soundFree() {
    	// Stopping is what ends the sound thread's loop; after release the track must not be
    	// played again.
    	audioTrack.flush();
    	audioTrack.stop();
    	audioTrack.release();
    }

    /**
     * Builds the panel on the main looper, since views may only be changed there.
     */
    public static void cb_showMoreGames() 
    {
    	Handler refresh = new Handler(Looper.getMainLooper());
    	refresh.post(new Runnable()
    	{
    		public void run()
    		{
    			if (isOnline() == true) {
    				// Inflated over the GL view with full-screen layout parameters.
    				m_moreGamesView = LayoutInflater.from(mainActivity).inflate(R.layout.more_games, null);
    				mainActivity.addContentView(m_moreGamesView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    				WebView wv1=mainActivity.findViewById(R.id.webView1);
    				wv1.getSettings().setLoadWithOverviewMode(true);
    				wv1.getSettings().setUseWideViewPort(true);
    				wv1.getSettings().setBuiltInZoomControls(false);
    				wv1.getSettings().setSupportZoom(false);
    				// With overview mode and a wide viewport, the smallest initial scale shows the
    				// page zoomed out to fit.
    				wv1.setInitialScale(1);
    				wv1.setBackgroundColor(Color.parseColor("#000000"));
    				wv1.setWebViewClient(new WebViewClient() {
    					// Only the panel's own page loads inside the WebView; any other link opens
    					// in an outside activity, and returning true stops the WebView from
    					// loading it itself.
    					public boolean shouldOverrideUrlLoading(WebView view, String url) {
    						if (url.equals (MORE_GAMES_URL))
    							view.loadUrl(url);
    						else {
    							Intent intentToStartBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    							mainActivity.startActivity(intentToStartBrowser);
    						}
    						return true;
    					}
    				});
    				wv1.loadUrl(MORE_GAMES_URL);
    			} else {
    				AlertDialog alertDialog = new AlertDialog.Builder(mainActivity).create();
    				alertDialog.setTitle("Connection error.");
    				alertDialog.setMessage("Please check you internet connection.");
    				// The button only closes the dialog.
    				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						/* Do nothing */
    					}});
    				alertDialog.show();
    			}
    		}
    	});
    }
    
    static boolean isOnline() {
    	ConnectivityManager cm = (ConnectivityManager)mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	// False when there is no active network; a network that is still connecting counts as
    	// online.
    	return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    
    public static void cb_hideMoreGames()
    {
    	Log.i("GUI_cb", "callback hide moregames");
    	
    	Handler refresh = new Handler(Looper.getMainLooper());
    	refresh.post(new Runnable()
    	{
    		public void run()
    		{
    			// Does nothing if the panel is not shown or was already removed.
    			if (m_moreGamesView != null)
    			{
    				((ViewManager)m_moreGamesView.getParent()).removeView(m_moreGamesView);
    				m_moreGamesView = null;				
    			}
    		}
    	});
    }

    // -----------------------------------------------------------------------

    private static native void nativeInit(String apkPath, String configPath, int width, int height);
    private static native void nativeResume();
    private static native void nativePause();
    private static native void nativeFree();
    /**
     * Called only on the sound thread, under the audioTrack lock, with the shared buffer.
     */
    private static native void nativeSoundFill(short [] buffer);
}
