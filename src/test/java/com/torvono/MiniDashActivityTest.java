/*
 * Drives the engine activity through the MiniDash game under Robolectric and checks the lines the
 * native side prints, read through NativeLog. launch() starts a fresh game for each test, and
 * close() tears down any activity a test left alive. Tests call the renderer's callbacks directly
 * with Device's recording GL10, and Device also feeds touches and accelerometer readings. Work
 * done on the GL and audio threads is awaited with a sleep followed by an idle of the main looper.
 */
package com.torvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.atLeast;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torvono.MiniDash.MiniDashActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MiniDashActivityTest
{
	private ActivityController<MiniDashActivity> mGame;
	private TorvoNoEngineActivity mActivity;
	private EngineGLRenderer mRenderer;
	private String mLaunchLines;

	@Before
	public void launch()
	{
		// Drains lines left by earlier tests, so mLaunchLines holds only this launch's output.
		NativeLog.takeLines();
		mGame = Device.launch();
		mActivity = mGame.get();
		mRenderer = mActivity.mGLView.mRenderer;
		mLaunchLines = NativeLog.takeLines();
	}

	@After
	public void close()
	{
		// Skips teardown for tests that already destroyed the activity themselves.
		if( !mActivity.isDestroyed() )
			mGame.pause().stop().destroy();
	}

	// The native lines, after the GL and audio threads and the UI thread have had their time
	private static String linesAfterThreads() throws InterruptedException
	{
		// The sleep lets the GL and audio threads run what was queued to them; the idle then runs
		// what they posted back to the UI thread, such as the restore dialog's dismissal.
		Thread.sleep( 300 );
		shadowOf( Looper.getMainLooper() ).idle();
		return NativeLog.takeLines();
	}

	private boolean keepsScreenOn()
	{
		return ( mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ) != 0;
	}

	@Test
	public void launchHandsTheNativeSideItsNameAndPathsAndShowsTheGame()
	{
		// The last line is the unpause made by the resume step of setup(), as the pause and resume
		// test also shows.
		assertEquals( "ndkGameSetActivityName com.torvono.MiniDash.MiniDashActivity\n"
				+ "ndkGameSetAPKPath " + mActivity.getApplicationInfo().sourceDir + "\n"
				+ "ndkGameSetSaveDirPath " + mActivity.getFilesDir().getAbsolutePath() + "\n"
				+ "ndkGameAudioSetSampleRate 22050\n"
				+ "ndkGameSetPaused 0\n", mLaunchLines );
		assertSame( mActivity.mGLView, ( (ViewGroup)mActivity.findViewById( android.R.id.content ) ).getChildAt( 0 ) );
		assertSame( mActivity, TorvoNoEngineActivity.static_activity_ref );
		assertSame( mActivity, MiniDashActivity.my_static_activity_ref );
		assertTrue( ( mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN ) != 0 );
		assertFalse( mActivity.onCreateOptionsMenu( null ) );
	}

	@Test
	public void renderLoopClearsTheFirstFrameAndResizesOnTheSecond()
	{
		mRenderer.onSurfaceCreated( Device.mGL, null );
		mRenderer.onSurfaceChanged( Device.mGL, 480, 800 );
		Device.mGLCalls.clear();
		mRenderer.onDrawFrame( Device.mGL );
		assertEquals( Arrays.asList( "glClearColor", "glClear" ), Device.mGLCalls );
		assertEquals( "ndkGameInit\n", NativeLog.takeLines() );
		// The size given to onSurfaceChanged reaches the native side only on the second frame,
		// after ndkGameInit on the first; once the game is running, a size change is passed on at
		// once.
		mRenderer.onDrawFrame( Device.mGL );
		assertEquals( "ndkGameResize 480 800\n", NativeLog.takeLines() );
		mRenderer.onSurfaceChanged( Device.mGL, 800, 480 );
		assertEquals( "ndkGameResize 800 480\n", NativeLog.takeLines() );
	}

	@Test
	public void touchesReachTheNativeSideWithPointerIdAndCode()
	{
		Device.touch( mActivity, "down", 0, 100, 200 );
		Device.touch( mActivity, "move", 0, 110, 210 );
		Device.touch( mActivity, "down", 1, 300, 400 );
		Device.touch( mActivity, "up", 1, 300, 400 );
		Device.touch( mActivity, "up", 0, 110, 210 );
		mActivity.mGLView.dispatchTouchEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_CANCEL, 5, 6, 0 ) );
		// Each line holds the pointer id, x, y and a code: 1 for down, 3 for move and 2 for up.
		// ACTION_CANCEL is reported as an up at its own position with id 0.
		assertEquals( "ndkGameNotifyPointerEvent 0 100 200 1\n"
				+ "ndkGameNotifyPointerEvent 0 110 210 3\n"
				+ "ndkGameNotifyPointerEvent 1 300 400 1\n"
				+ "ndkGameNotifyPointerEvent 1 300 400 2\n"
				+ "ndkGameNotifyPointerEvent 0 110 210 2\n"
				+ "ndkGameNotifyPointerEvent 0 5 6 2\n", NativeLog.takeLines() );
		// The touch leaves a count of 1800, the number of frames the next test draws before the
		// keep-screen-on flag drops.
		assertEquals( 1800, mActivity.m_nLastTouchEvenCounter );
	}

	@Test
	public void aTouchKeepsTheScreenOnUntilTheCountRunsOut()
	{
		mRenderer.onDrawFrame( Device.mGL );
		mRenderer.onDrawFrame( Device.mGL );
		assertFalse( keepsScreenOn() );
		Device.touch( mActivity, "down", 0, 100, 200 );
		Device.touch( mActivity, "up", 0, 100, 200 );
		mRenderer.onDrawFrame( Device.mGL );
		assertTrue( keepsScreenOn() );
		// These frames, together with the draw above, use up the count of 1800, so the flag is
		// cleared.
		for( int i = 0; i < 1800; i++ )
			mRenderer.onDrawFrame( Device.mGL );
		assertFalse( keepsScreenOn() );
	}

	@Test
	public void aTapInTheQuitCornerEndsTheGameOnce() throws Exception
	{
		mRenderer.onDrawFrame( Device.mGL );
		// A tap at (10, 10), near the top-left corner, ends the game on the next frame.
		Device.touch( mActivity, "down", 0, 10, 10 );
		Device.touch( mActivity, "up", 0, 10, 10 );
		NativeLog.takeLines();
		mRenderer.onDrawFrame( Device.mGL );
		assertEquals( "ndkGameDestroy\n", NativeLog.takeLines() );
		assertTrue( mActivity.isFinishing() );
		assertNull( TorvoNoEngineActivity.static_activity_ref );
		// Frames after the game has ended print nothing. The later onDestroy skips DestroyGame
		// because static_activity_ref is already null, so only the pause line follows.
		mRenderer.onDrawFrame( Device.mGL );
		mGame.pause().stop().destroy();
		assertEquals( "ndkGameSetPaused 1\n", linesAfterThreads() );
	}

	@Test
	public void audioIsWrittenAndPausesWithTheActivity() throws Exception
	{
		// ShadowAudioDevice sleeps as long as the samples would take to play. A 300 ms wait
		// therefore raises the count while the game is resumed and leaves it unchanged while it is
		// paused.
		long nPlayed = ShadowAudioDevice.m_nSamplesPlayed;
		Thread.sleep( 300 );
		assertTrue( ShadowAudioDevice.m_nSamplesPlayed > nPlayed );
		mGame.pause();
		nPlayed = ShadowAudioDevice.m_nSamplesPlayed;
		Thread.sleep( 300 );
		assertEquals( nPlayed, ShadowAudioDevice.m_nSamplesPlayed );
		mGame.resume();
		Thread.sleep( 300 );
		assertTrue( ShadowAudioDevice.m_nSamplesPlayed > nPlayed );
	}

	@Test
	public void aFailedRetryWriteEndsTheRetriesAndTheNextBufferIsWritten() throws Exception
	{
		// The thread's private track is swapped for a mock by reflection. Its first write returns
		// 100 and every later write fails. Two or more writes at offset 0 show that the failure
		// ends the retries, and that the next buffer is written from its start.
		AudioTrackThread audio = new AudioTrackThread();
		AudioTrack track = mock( AudioTrack.class );
		when( track.getPlayState() ).thenReturn( AudioTrack.PLAYSTATE_PLAYING );
		when( track.write( any( short[].class ), anyInt(), anyInt() ) ).thenReturn( 100, AudioTrack.ERROR_DEAD_OBJECT );
		Field field = AudioTrackThread.class.getDeclaredField( "mTrack" );
		field.setAccessible( true );
		field.set( audio, track );
		Thread thread = new Thread( audio );
		// A daemon thread cannot keep the JVM alive; the SetPaused call below stops its writes.
		thread.setDaemon( true );
		thread.start();
		verify( track, timeout( 1000 ).atLeast( 2 ) ).write( any( short[].class ), eq( 0 ), anyInt() );
		audio.SetPaused( true );
	}

	@Test
	public void aResumeAfterAPauseShowsTheRestoreDialogUntilTheGLThreadRan() throws Exception
	{
		assertNull( ShadowDialog.getLatestDialog() );
		mGame.pause();
		assertEquals( "ndkGameSetPaused 1\n", NativeLog.takeLines() );
		mGame.resume();
		assertEquals( "ndkGameSetPaused 0\n", NativeLog.takeLines() );
		ProgressDialog dlg = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertTrue( dlg.isShowing() );
		assertEquals( "Mini Dash", shadowOf( dlg ).getTitle() );
		assertEquals( "Reloading Assets", shadowOf( dlg ).getMessage() );
		// The dialog stays up until the queued GL event runs and posts the dismissal, which this
		// call waits for.
		linesAfterThreads();
		assertFalse( dlg.isShowing() );
	}

	@Test
	public void accelerometerReadingsReachTheNativeSideWhileResumed()
	{
		// Device.launch registered an accelerometer, so this reading reaches onSensorChanged and
		// is printed with two decimals.
		Device.tilt( 1, 2, 3 );
		assertEquals( "ndkGameNotifyAccelerometerEvent 1.00 2.00 3.00\n", NativeLog.takeLines() );
		mGame.pause();
		NativeLog.takeLines();
		// onPause unregistered the listener, so this reading is dropped.
		Device.tilt( 4, 5, 6 );
		assertEquals( "", NativeLog.takeLines() );
	}

	@Test
	public void destroyEndsTheNativeSideOnTheGLThreadAndClearsTheReferences() throws Exception
	{
		mGame.pause().stop().destroy();
		// ndkGameDestroy comes after the pause line because DestroyGame runs on the GL thread,
		// which linesAfterThreads waits for.
		assertEquals( "ndkGameSetPaused 1\nndkGameDestroy\n", linesAfterThreads() );
		assertNull( TorvoNoEngineActivity.static_activity_ref );
		assertNull( MiniDashActivity.my_static_activity_ref );
	}
};
