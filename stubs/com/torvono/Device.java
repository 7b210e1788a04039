package com.torvono;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import com.torvono.MiniDash.MiniDashActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Stand-in for the device around the game, which Robolectric lacks: the GL thread's surface, the
 * touchscreen and the accelerometer. Robolectric has no EGL, so the GL view's own thread never gets
 * a surface (it does run queued events); the start and the tests call the renderer's callbacks as
 * that thread would, with a GL10 that records the calls.
 */
class Device
{
	/** Names of the GL calls made so far */
	static final List<String> mGLCalls = new ArrayList<String>();
	static final GL10 mGL = (GL10)Proxy.newProxyInstance( GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			( proxy, method, args ) -> { mGLCalls.add( method.getName() ); return null; } );

	// Fingers on the touchscreen by pointer id, with their positions
	private static final TreeMap<Integer, float[]> sPointers = new TreeMap<Integer, float[]>();

	/** Starts the game as the launcher does, on a device with an accelerometer. */
	static ActivityController<MiniDashActivity> launch()
	{
		shadowOf( sensors() ).addSensor( ShadowSensor.newInstance( Sensor.TYPE_ACCELEROMETER ) );
		return Robolectric.buildActivity( MiniDashActivity.class ).setup();
	}

	/** A finger goes "down", "move"s or goes "up" on the game's view; the event holds every finger. */
	static void touch( TorvoNoEngineActivity activity, String what, int id, float x, float y )
	{
		sPointers.put( id, new float[] { x, y } );
		int n = sPointers.size();
		int action = MotionEvent.ACTION_MOVE;
		if( !what.equals( "move" ) )
		{
			int index = sPointers.headMap( id ).size();
			action = ( n == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | index << MotionEvent.ACTION_POINTER_INDEX_SHIFT )
					+ ( what.equals( "up" ) ? 1 : 0 );	// each UP follows its DOWN
		}
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		int p = 0;
		for( Map.Entry<Integer, float[]> finger : sPointers.entrySet() )
		{
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = finger.getKey();
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].x = finger.getValue()[0];
			coords[p++].y = finger.getValue()[1];
		}
		activity.mGLView.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0 ) );
		if( what.equals( "up" ) )
			sPointers.remove( id );
	}

	/** An accelerometer reading */
	static void tilt( float x, float y, float z )
	{
		Sensor accelerometer = sensors().getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		shadowOf( sensors() ).sendSensorEventToListeners( SensorEventBuilder.newBuilder( accelerometer, new float[] { x, y, z } ).build() );
	}

	private static SensorManager sensors()
	{
		return (SensorManager)RuntimeEnvironment.getApplication().getSystemService( Context.SENSOR_SERVICE );
	}
};
