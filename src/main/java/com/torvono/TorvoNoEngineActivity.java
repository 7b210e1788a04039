package com.torvono;

import android.app.Activity;
import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;

/**
 * Base activity of the TorvoNo engine: a game's activity sets the fields below in its constructor,
 * and this class runs the GL view, the audio thread and the accelerometer with the activity.
 */
public class TorvoNoEngineActivity extends Activity implements SensorEventListener
{
	protected boolean m_bWantGLES_2_0 = false;
	protected boolean m_bWantZBuffer = false;
	protected boolean m_bWantZBufferPrecise = false;
	protected boolean m_bNeedAccelerometer = false;

	protected String mRestoreDlgCaption = "";
	protected String mRestoreDlgText = "";

	// Billing settings are held for the game; no Java code starts a purchase.
	protected boolean m_bUsingGooglePlayBilling = false;
	protected String m_sBillingBase64EncodedPublicKey = "";
	protected boolean m_bBillingDebug = false;

	// The live activity, read by the renderer on the GL thread. Null before onCreate, after
	// onDestroy, and once the renderer has ended the game.
	static TorvoNoEngineActivity static_activity_ref = null;
	int m_nLastTouchEvenCounter;
	boolean m_bScreenOnSet = false;
	EngineGLSurfaceView mGLView;
	private AudioTrackThread mAudioThread;
	private SensorManager mSensorManager;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		static_activity_ref = this;

		mGLView = new EngineGLSurfaceView( this );
		setContentView( mGLView );

		mAudioThread = new AudioTrackThread();
		new Thread( mAudioThread ).start();

		mSensorManager = (SensorManager)getSystemService( SENSOR_SERVICE );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if( m_bNeedAccelerometer )
			mSensorManager.unregisterListener( this );
		mAudioThread.SetPaused( true );
		mGLView.SetPaused( true );
		mGLView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
		// The renderer is still paused only when this resume follows a pause. The game reloads its
		// assets then, so a dialog shows until the GL thread has run again.
		if( mGLView.mRenderer.m_bFocusPasued )
		{
			final ProgressDialog dlg = ProgressDialog.show( this, mRestoreDlgCaption, mRestoreDlgText, true );
			mGLView.queueEvent( new Runnable() {
				public void run() {
					runOnUiThread( new Runnable() {
						public void run() {
							dlg.dismiss();
						}
					});
				}
			});
		}
		mGLView.SetPaused( false );
		mAudioThread.SetPaused( false );
		if( m_bNeedAccelerometer )
			mSensorManager.registerListener( this, mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER ), SensorManager.SENSOR_DELAY_GAME );
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// A game that the renderer ended has been destroyed on the GL thread already, and the
		// reference cleared.
		if( static_activity_ref != null )
			mGLView.DestroyGame();
		static_activity_ref = null;
	}

	public void onSensorChanged( SensorEvent event )
	{
		ndkGameNotifyAccelerometerEvent( event.values[0], event.values[1], event.values[2] );
	}

	public void onAccuracyChanged( Sensor sensor, int accuracy )
	{
	}

	///////////////////////////////////////////

	protected static native void ndkGameSetActivityName( String name );
	private static native void ndkGameNotifyAccelerometerEvent( float x, float y, float z );
};
