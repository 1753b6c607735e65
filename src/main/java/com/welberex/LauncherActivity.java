/*
 * The extension string needs a current GL context, so a throwaway GLSurfaceView is shown and its
 * renderer reads the string in onSurfaceCreated, on the GL thread. The launch is posted back to
 * the UI thread. There GameActivity starts with the string in the extra GLExtensionsString, and
 * this activity finishes so Back does not return to it.
 */
package com.welberex;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Start screen: reads the GL extension string from a GL surface and hands it to GameActivity.
 */
public class LauncherActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GLSurfaceView surface = new GLSurfaceView(this);
		surface.setRenderer(new GLSurfaceView.Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				final String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Intent intent = new Intent(LauncherActivity.this, GameActivity.class);
						intent.putExtra("GLExtensionsString", extensions);
						startActivity(intent);
						finish();
					}
				});
			}

			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
			}

			public void onDrawFrame(GL10 gl)
			{
			}
		});
		setContentView(surface);
	}
}
