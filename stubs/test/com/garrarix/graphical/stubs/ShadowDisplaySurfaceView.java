/*
 * Gives SurfaceView a surface that is valid at nonzero size, draws into a bitmap kept at that size
 * and copies each posted frame for getLastFrame.
 */
package com.garrarix.graphical.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the device's display surface. Under Robolectric a SurfaceView's holder has no
 * surface, so Panel's drawing thread never draws. This shadow, registered in
 * robolectric.properties, gives the holder a surface that is valid once the view has a size, and
 * a canvas over a bitmap of that size. Each posted frame is copied, so a test or the start can
 * read the last one, and posting waits one frame time as a display's vsync would.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {

	private static final long FRAME_MILLIS = 16;

	@RealObject
	private SurfaceView surfaceView;

	private Bitmap drawing;
	private Bitmap posted;

	private final Surface surface = new Surface() {
		// Synchronized like the platform's, so a drawing loop that polls it sees the view change.
		@Override
		public boolean isValid() {
			synchronized (ShadowDisplaySurfaceView.this) {
				return surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0;
			}
		}
	};

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			int width = surfaceView.getWidth(), height = surfaceView.getHeight();
			if (drawing == null || drawing.getWidth() != width || drawing.getHeight() != height) {
				drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (ShadowDisplaySurfaceView.this) {
				posted = drawing.copy(Bitmap.Config.ARGB_8888, false);
			}
			try {
				// Each post blocks the drawing thread for 16 ms.
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The last frame posted, or null before the first. */
	public synchronized Bitmap getLastFrame() {
		return posted;
	}
}
