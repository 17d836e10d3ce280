package com.fg.zw.plastiland.full;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

// --------------------------------------------------------------------------

class FuseGLSurfaceView extends GLSurfaceView {
	
	/**
	 * Filled on the UI thread and drained on the GL thread by sendTouches inside onDrawFrame.
	 */
	public static ArrayList<Touch> touch = new ArrayList<Touch>();

	FuseRenderer mRenderer = new FuseRenderer();

	// ----------------------------------------------------------------------

	public FuseGLSurfaceView(Context context) {
		super(context);
		
		// RGBA 8888 with a 16-bit depth buffer and no stencil.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setRenderer(mRenderer);
		getHolder().setFormat(PixelFormat.RGBA_8888);
	}
	
	// ----------------------------------------------------------------------

	public static void sendTouches() {
		// Called under the mGLView lock. The list is emptied after each frame's touches are
		// forwarded.
		for (int i = 0; i < touch.size(); i++) {
			Touch t = touch.get(i);
			nativeTouch(t.id, t.x, t.y, t.state);
		}
		touch.clear();
	}
	
	// ----------------------------------------------------------------------
	
	private void sendTouchState(MotionEvent ev, int index, int state) {
		// The stable pointer id is sent, not the index. Coordinates are truncated to whole pixels.
		// Added under the mGLView lock, so that sendTouches can't clear a touch it hasn't sent.
		synchronized (FuseActivity.mGLView) {
			touch.add(new Touch(ev.getPointerId(index), (int)ev.getX(index), (int)ev.getY(index), state));
		}
	}

	// ----------------------------------------------------------------------
	
	// touch states: 0 = down, 1 = up, 2 = move
    @Override public boolean onTouchEvent (MotionEvent ev) {
		int pointNo = 0, i;
		int action = ev.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
			// The pointer index comes from the high byte: action 0x0105 is POINTER_DOWN for index
			// 1.
			pointNo = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			sendTouchState(ev, pointNo, 0);
			break;
			case MotionEvent.ACTION_POINTER_UP:
			pointNo = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			sendTouchState(ev, pointNo, 1);
			break;
			case MotionEvent.ACTION_DOWN:
			sendTouchState(ev, 0, 0);
			break;
			case MotionEvent.ACTION_UP:
			sendTouchState(ev, 0, 1);
			break;
			// Cancel is reported as up for every pointer so the native side releases the touches.
			case MotionEvent.ACTION_CANCEL:
			for (i = 0; i < ev.getPointerCount(); i++)
			         sendTouchState(ev, i, 1);
			break;
			case MotionEvent.ACTION_MOVE:
			// A move reports every active pointer.
			for (i = 0; i < ev.getPointerCount(); i++)
			         sendTouchState(ev, i, 2);
		}

		// Always consumes the event; otherwise the later move and up events of the gesture are not
		// delivered.
		return true;
    }

    
    // ----------------------------------------------------------------------
    
    private static native void nativeTouch(int id, int x, int y, int action);
}
