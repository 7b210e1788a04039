package com.torvono;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an RGB config with a 24-bit depth buffer, for games that want a precise Z-buffer. Where
 * EGL has none, a 16-bit depth buffer is taken.
 */
class MyEGLConfigChooser1 implements GLSurfaceView.EGLConfigChooser
{
	@Override
	public EGLConfig chooseConfig( EGL10 egl, EGLDisplay display )
	{
		EGLConfig config = chooseConfig( egl, display, 24 );
		if( config == null )
			config = chooseConfig( egl, display, 16 );
		return config;
	}

	private EGLConfig chooseConfig( EGL10 egl, EGLDisplay display, int nDepthSize )
	{
		int[] attribs = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
				EGL10.EGL_DEPTH_SIZE, nDepthSize, EGL10.EGL_NONE };
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_configs = new int[1];
		if( egl.eglChooseConfig( display, attribs, configs, 1, num_configs ) && num_configs[0] > 0 )
			return configs[0];
		return null;
	}
};
