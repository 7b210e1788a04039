/*
 * Wraps GLSurfaceView for the native game. It picks the GLES version and EGL config from the
 * activity's flags, passes the APK path and save directory to native code, and installs
 * EngineGLRenderer. It translates Android touch events into native pointer events using the codes
 * 1 to 3 below. Each handled touch sets the activity's keep-screen-on counter to 1800, which the
 * renderer counts down per frame. Both destroy methods clear mActivity so later touches stop
 * updating that counter.
 */
package com.torvono;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;

import java.io.File;

class EngineGLSurfaceView extends GLSurfaceView 
{	
    /**
     * Passed to native code as event_code.
     */
    static final int POINTER_UP = 2;    
    static final int POINTER_DOWN = 1;
    static final int POINTER_MOVE = 3;
    static final int POINTER_NO_EVENT = 0;

    MyEGLConfigChooser1 m_configChooser;
	TorvoNoEngineActivity mActivity;
    private boolean m_bIgnoreHistoryTouches;
	EngineGLRenderer mRenderer; 
	
	public EngineGLSurfaceView( Context context ) 
	{
        super(context);
        // The cast means this view must be created with a TorvoNoEngineActivity as its context, or
        // construction fails.
        mActivity = (TorvoNoEngineActivity)context;
        
        // The client version and config chooser must be set before setRenderer below, which starts
        // the GL thread.
        if( mActivity.m_bWantGLES_2_0 )
        	this.setEGLContextClientVersion(2);
        
        // The custom chooser is used only when both depth flags are set; otherwise GLSurfaceView's
        // boolean chooser asks for a depth buffer or not.
        if( mActivity.m_bWantZBuffer == true && mActivity.m_bWantZBufferPrecise == true )		
        {			
        	m_configChooser = new MyEGLConfigChooser1();
        	this.setEGLConfigChooser( m_configChooser );
        }
        else
        	this.setEGLConfigChooser( mActivity.m_bWantZBuffer  );
        
        String f_name = "";
        String apk_path = "";
        try
        {
        	String p_name = context.getPackageName();        	      
        	ApplicationInfo a_info = context.getPackageManager().getPackageInfo(p_name,0).applicationInfo;        	
        	apk_path = a_info.sourceDir;
            ndkGameSetAPKPath( apk_path );
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package lookup fails, native code still receives a path, the empty initial
            // value.
            ndkGameSetAPKPath( apk_path );
        }       
		File f_file = context.getFilesDir();
        f_name = f_file.getAbsolutePath();
        ndkGameSetSaveDirPath( f_name );

        mRenderer = new EngineGLRenderer();
        // Starts the GL thread that runs the renderer's callbacks.
        setRenderer( mRenderer );
        
        // With this set, move events forward only current positions, never the batched historical
        // samples.
        m_bIgnoreHistoryTouches = true;				// Historical touch samples are not forwarded
        
    	// Both calls exist only from Honeycomb onward; keeping the EGL context across pause spares
    	// native code from reloading GL resources when it survives.
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    	{
    		setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
    		// setPreserveEGLContextOnPause() requires SDK 11 
    		setPreserveEGLContextOnPause(true);
    	}
    }
	
	public void SetPaused( boolean bPaused )
	{
		mRenderer.SetPaused( bPaused );
	}
		
    @Override 
    public boolean onTouchEvent(MotionEvent event)
    {
       final int action = event.getAction();
       final int action_masked = action & MotionEvent.ACTION_MASK;
       // The acting pointer's index is packed into the action bits; only the POINTER_DOWN and
       // POINTER_UP branches use it.
       int pointerIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
       if( action_masked == MotionEvent.ACTION_MOVE || action_masked == MotionEvent.ACTION_OUTSIDE )
       {
    	   int pointerCount = event.getPointerCount();
           if( m_bIgnoreHistoryTouches == false )
           {
        	   int historySize = event.getHistorySize();           	   
               for (int h = 0; h < historySize; h++) 
               {
                   for (int p = 0; p < pointerCount; p++) 
                   {
                       int n_pointer_id = event.getPointerId(p);           		
                       int x = (int)event.getHistoricalX(p, h);
                       int y = (int)event.getHistoricalY(p, h);
                       ndkGameNotifyPointerEvent( n_pointer_id, x, y , POINTER_MOVE );
                   }
               }
           }
           // Every active pointer's position is reported as a move, including pointers that did
           // not move.
           for (int p = 0; p < pointerCount; p++) 
           {
               int n_pointer_id = event.getPointerId(p);           		
               int x = (int)event.getX(p);
               int y = (int)event.getY(p);
               ndkGameNotifyPointerEvent( n_pointer_id, x, y , POINTER_MOVE );
           }   
           // Sleeps 32 ms on the UI thread after each move event, which limits how often moves are
           // delivered.
           try { Thread.sleep(32); } catch(InterruptedException e) {}  
       }  
       else if( action_masked == MotionEvent.ACTION_DOWN )
       {
           // ACTION_DOWN starts a gesture with a single pointer, always at index 0.
           int n_pointer_id = event.getPointerId(0);   
           int x = (int)event.getX(0);
           int y = (int)event.getY(0);
           ndkGameNotifyPointerEvent( n_pointer_id, x, y , POINTER_DOWN );
       }       
       else if( action_masked == MotionEvent.ACTION_UP || action_masked == MotionEvent.ACTION_CANCEL )
       {
           // CANCEL is reported as an up for each pointer, so the native side never keeps a pointer
           // held after a cancelled gesture.
           for (int p = 0; p < event.getPointerCount(); p++) 
           {
               int n_pointer_id = event.getPointerId(p);
               int x = (int)event.getX(p);
               int y = (int)event.getY(p);
               ndkGameNotifyPointerEvent( n_pointer_id, x, y , POINTER_UP );           
           }
       }
       else  if( action_masked == MotionEvent.ACTION_POINTER_DOWN )
       {
           int n_pointer_id = event.getPointerId(pointerIndex);
           int x = (int)event.getX(pointerIndex);
           int y = (int)event.getY(pointerIndex);
           ndkGameNotifyPointerEvent( n_pointer_id, x, y , POINTER_DOWN );
       }
       else if( action_masked == MotionEvent.ACTION_POINTER_UP )
       {
           int n_pointer_id = event.getPointerId(pointerIndex);
           int x = (int)event.getX(pointerIndex);
           int y = (int)event.getY(pointerIndex);
           ndkGameNotifyPointerEvent( n_pointer_id, x, y , POINTER_UP );           
       }
       
       // mActivity is null after either destroy call, so touches then no longer keep the screen
       // on.
       if( mActivity != null )
       	mActivity.m_nLastTouchEvenCounter = 1800;	// Keep screen from dimming for 1800 frames
	   // Consuming every event keeps the rest of each gesture coming to this view.
	   return true;
    }
    
    ///////////////////////////////////////////
	
    public void DestroyGameRenderThread()
    {
    	mActivity = null;
    	// Runs native destruction on the calling thread, for callers already on the GL thread such
    	// as the renderer.
    	ndkGameDestroy();
    }
    
    public void DestroyGame()
    {
    	mActivity = null;
        // queueEvent runs native destruction later on the GL thread, for callers on other threads.
        queueEvent(new Runnable() {
			public void run() {
				ndkGameDestroy();
			}
        });
    }

    ///////////////////////////////////////////
    
    private static native void ndkGameSetAPKPath( String str_path );
    private static native void ndkGameSetSaveDirPath( String str_path );    
    private static native void ndkGameNotifyPointerEvent( int pointer_id, int x, int y, int event_code );
    private static native void ndkGameDestroy();
};
