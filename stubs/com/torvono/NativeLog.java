package com.torvono;

/**
 * Part of the native engine's stand-in (stubs/mini_dash_ndk.c): hands the tests the lines that it
 * printed, one a call.
 */
public class NativeLog
{
	static
	{
		// The library that MiniDashActivity loads, so that the lines can be taken before it starts
		System.loadLibrary( "_mini_dash_ndk" );
	}

	/** The lines printed since the last call. */
	public static native String takeLines();
};
