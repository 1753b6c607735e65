/*
 * Forwards each GL-thread callback to the matching GameView method: surface creation, each size
 * change and each frame. Only creation passes the GL10 and config on; resize and draw drop them.
 */
package com.welberex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the GL thread's callbacks to GameView.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
	private GameView mView;

	public GameRenderer(GameView view) {
		mView = view;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mView.glSurfaceCreated(gl, config);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mView.resizeGame(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mView.renderGame();
	}
}
