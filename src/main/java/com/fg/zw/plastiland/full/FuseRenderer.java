/*
 * Drives the native game from the GL thread. Surface creation records that thread and resets
 * native state, a size change passes the new size on, and each frame delivers queued touches, then
 * updates and renders. When nativeUpdate returns false, the activity is finished after both locks
 * are released.
 */
package com.fg.zw.plastiland.full;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class FuseRenderer implements GLSurfaceView.Renderer {

	Thread thread;

	// ----------------------------------------------------------------------

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		thread = Thread.currentThread();

		nativeReset();
	}

	// ----------------------------------------------------------------------

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.println(Log.DEBUG, "com.quataro.demo", w+" "+h);
		nativeResize(w, h);
	}

	// ----------------------------------------------------------------------

	public void onDrawFrame(GL10 gl) {

		boolean quit = false;

		synchronized (FuseActivity.mGLView) {
			FuseGLSurfaceView.sendTouches();

			synchronized (FuseActivity.audioTrack) {
				// Taken inside the mGLView lock; the sound thread takes only this one.
				if (!nativeUpdate())
					quit = true;
			}

			nativeRender();
		}

		if (quit)
			FuseActivity.mainActivity.finish();
	}

	// ----------------------------------------------------------------------

	private static native void nativeReset();
	private static native boolean nativeUpdate();
	private static native void nativeRender();
	private static native void nativeResize(int w, int h);
}
