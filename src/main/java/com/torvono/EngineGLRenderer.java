/*
 * Drives the native game from GLSurfaceView's GL-thread callbacks: onSurfaceCreated initialises it
 * and each frame renders it. Resize events are held back for the first two frames, during which
 * only a black clear is drawn; the last size received is then forwarded. Each frame also counts
 * down the activity's touch counter, which EngineGLSurfaceView resets on touch, and toggles
 * keep-screen-on from it on the UI thread. When native rendering returns false or the activity
 * reference is gone, the game is destroyed and the activity finished.
 */
package com.torvono;

import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class EngineGLRenderer implements GLSurfaceView.Renderer 
{
	/**
	 * Holds the last state passed to SetPaused.
	 */
	public boolean m_bFocusPasued = false;
	public int m_nLastResizeW = 0;
	public int m_nLastResizeH = 0;
	
	public boolean m_bDelayResizeEvent = true;
    public int m_nDelayResizeCounter = 2;




	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		ndkGameInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		// During the delay only the size is stored, so a later size overwrites an earlier one.
		if( m_bDelayResizeEvent )
		{
			m_nLastResizeW = w;
			m_nLastResizeH = h;
		}
		else
        	ndkGameResize( w , h );
	}

	@Override
	public void onDrawFrame(GL10 gl) 
	{
		if( m_bDelayResizeEvent )
		{		
			// Resize is delayed for a few frames; only clear the screen meanwhile
			gl.glClearColor(0,0,0,255);
	         // Clear Screen
	         gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	         
			// Starting from 2, the first frame drops to 1 and returns; the second drops to 0,
			// sends the resize and goes on to render in that same frame.
			m_nDelayResizeCounter--;		
			if( m_nDelayResizeCounter > 0 )
				return;
			m_bDelayResizeEvent = false;
	        // A zero size means no onSurfaceChanged arrived during the delay, so there is nothing
	        // to forward.
	        if( m_nLastResizeW > 0 && m_nLastResizeH > 0 )
	       		ndkGameResize( m_nLastResizeW , m_nLastResizeH );
		}
		
        // Set screen on / off 
        if( TorvoNoEngineActivity.static_activity_ref != null && 
        		TorvoNoEngineActivity.static_activity_ref.m_nLastTouchEvenCounter >= 0 )
        {
        	// A positive counter means a touch within the last frames; keep-screen-on is added
        	// only if it is not already marked as set.
        	if( TorvoNoEngineActivity.static_activity_ref.m_nLastTouchEvenCounter > 0 && 
        			TorvoNoEngineActivity.static_activity_ref.m_bScreenOnSet == false )
        	{
        		TorvoNoEngineActivity.static_activity_ref.runOnUiThread( new Runnable() {
        			public void run() {
        				// The runnable runs later on the UI thread, by which time the activity
        				// reference may have been cleared.
        				if( TorvoNoEngineActivity.static_activity_ref != null )
        				{
        					TorvoNoEngineActivity.static_activity_ref.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        					TorvoNoEngineActivity.static_activity_ref.m_bScreenOnSet = true;
        				}
        			}
	            });
        	}
        	else if( TorvoNoEngineActivity.static_activity_ref.m_nLastTouchEvenCounter <= 0 && 
        			TorvoNoEngineActivity.static_activity_ref.m_bScreenOnSet == true )
        	{
        		TorvoNoEngineActivity.static_activity_ref.runOnUiThread( new Runnable() {
        			public void run() {
        				if( TorvoNoEngineActivity.static_activity_ref != null )
        				{
        					TorvoNoEngineActivity.static_activity_ref.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        					TorvoNoEngineActivity.static_activity_ref.m_bScreenOnSet = false;
        				}
        			}
	            });
        	}
        	// Counts down once per frame: at 0 the flag is cleared, and at -1 the whole block is
        	// skipped until a touch resets the counter to 1800.
        	TorvoNoEngineActivity.static_activity_ref.m_nLastTouchEvenCounter--;
        }		
		
		boolean bResult = ndkGameRender();
		if( bResult == false || TorvoNoEngineActivity.static_activity_ref == null )
		{
			// Terminate the application
			if( TorvoNoEngineActivity.static_activity_ref != null )
			{
				if( TorvoNoEngineActivity.static_activity_ref.mGLView != null  )
				{
					// Already on the GL thread, so native destruction is called directly instead
					// of being queued.
					TorvoNoEngineActivity.static_activity_ref.mGLView.DestroyGameRenderThread();
				}

    			TorvoNoEngineActivity.static_activity_ref.runOnUiThread( new Runnable() {
        			public void run() {
        				if( TorvoNoEngineActivity.static_activity_ref != null )
        				{
        					TorvoNoEngineActivity.static_activity_ref.finish();
        					// Clearing the static reference makes any later frame skip the screen
        					// logic and the termination branch.
        					TorvoNoEngineActivity.static_activity_ref = null;	
        				}
        			}
	            });
			}

		}
	}
	
	///////////////////////////////////////////////

	public void SetPaused( boolean bPaused )
	{
		m_bFocusPasued = bPaused;		
		if( this.m_bFocusPasued )
			ndkGameSetPaused(1);
		else
			ndkGameSetPaused(0);
	}
	
	///////////////////////////////////////////////
	
    private static native void ndkGameInit();
    
    private static native void ndkGameResize( int width, int height );
    
    private static native boolean ndkGameRender();
    
    private static native void ndkGameSetPaused( int truefalse );    
 
};
