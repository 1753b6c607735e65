/*
 * EGL first lists every ES 2 config with at least 4 bits per colour channel. That list is then
 * searched for a config whose colour and alpha sizes equal the requested ones and whose depth and
 * stencil are at least the requested ones. If none fits, the first config EGL listed is used.
 */
package com.welberex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks an OpenGL ES 2.0 config with the given colour sizes and at least the given depth and stencil.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * EGL's renderable-type bit for OpenGL ES 2 contexts.
	 */
	private static int EGL_OPENGL_ES2_BIT = 4;
	private int mRed, mGreen, mBlue, mAlpha, mDepth, mStencil;

	public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = a;
		mDepth = depth;
		mStencil = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		int[] attribs = { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
		int[] count = new int[1];
		// The first call, with a null array, only fills count, so the second call gets an array of
		// exactly that size.
		egl.eglChooseConfig(display, attribs, null, 0, count);
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attribs, configs, count[0], count);
		for (EGLConfig config : configs) {
			// Example: asking for 5,6,5,0 with depth 16 and stencil 0 accepts a 565 config with
			// depth 24, but not an 888 one, because colour sizes must match exactly.
			if (value(egl, display, config, EGL10.EGL_DEPTH_SIZE) >= mDepth
					&& value(egl, display, config, EGL10.EGL_STENCIL_SIZE) >= mStencil
					&& value(egl, display, config, EGL10.EGL_RED_SIZE) == mRed
					&& value(egl, display, config, EGL10.EGL_GREEN_SIZE) == mGreen
					&& value(egl, display, config, EGL10.EGL_BLUE_SIZE) == mBlue
					&& value(egl, display, config, EGL10.EGL_ALPHA_SIZE) == mAlpha)
				return config;
		}
		// Without an exact match this returns EGL's first listed config; with no configs at all it
		// returns null.
		return configs.length > 0 ? configs[0] : null;
	}

	private int value(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		// An attribute EGL fails to report counts as 0, which fails any nonzero depth or stencil
		// minimum.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
