package com.torvono;

import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

import org.junit.Test;

public class MyEGLConfigChooser1Test
{
	// Chooses with an EGL that has a config for each of the given depth sizes. A mock, since a
	// proxy would initialise EGL10, which loads the EGL that neither the JVM nor Robolectric has.
	private static EGLConfig choose( Map<Integer, EGLConfig> configsByDepth )
	{
		EGL10 egl = mock( EGL10.class );
		when( egl.eglChooseConfig( any(), any(), any(), anyInt(), any() ) ).thenAnswer( call -> {
			int[] attribs = call.getArgument( 1 );
			int nDepth = 0;
			for( int i = 0; attribs[i] != EGL10.EGL_NONE; i += 2 )
				if( attribs[i] == EGL10.EGL_DEPTH_SIZE )
					nDepth = attribs[i + 1];
			EGLConfig config = configsByDepth.get( nDepth );
			( (EGLConfig[])call.getArgument( 2 ) )[0] = config;
			( (int[])call.getArgument( 4 ) )[0] = config == null ? 0 : 1;
			return true;
		} );
		return new MyEGLConfigChooser1().chooseConfig( egl, null );
	}

	@Test
	public void aPreciseDepthBufferIs24BitWhereEGLHasOneElse16Bit()
	{
		EGLConfig config16 = new EGLConfig() {};
		EGLConfig config24 = new EGLConfig() {};
		Map<Integer, EGLConfig> configs = new HashMap<Integer, EGLConfig>();
		configs.put( 16, config16 );
		assertSame( config16, choose( configs ) );
		configs.put( 24, config24 );
		assertSame( config24, choose( configs ) );
	}
};
