package com.torvono;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import com.torvono.MiniDash.MiniDashActivity;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: plays Mini Dash under Robolectric, its host here, as
 *   mvn -q test -Dtest=PlayMiniDash -Dplay=stubs/play.txt
 * It starts MiniDashActivity, then plays the file's lines as the GL thread, the touchscreen and the
 * sensor would (size W H, frames N, down|move|up ID X Y, tilt X Y Z, pause, resume), and prints the
 * native side's lines and whether the window keeps the screen on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayMiniDash
{
	@Test
	public void play() throws Exception
	{
		ActivityController<MiniDashActivity> game = Device.launch();
		TorvoNoEngineActivity activity = game.get();
		EngineGLRenderer renderer = activity.mGLView.mRenderer;
		for( String line : Files.readAllLines( Paths.get( System.getProperty( "play" ) ) ) )
		{
			String[] w = line.trim().split( "\\s+" );
			switch( w[0] )
			{
			case "size":
				renderer.onSurfaceCreated( Device.mGL, null );
				renderer.onSurfaceChanged( Device.mGL, Integer.parseInt( w[1] ), Integer.parseInt( w[2] ) );
				break;
			case "frames":
				for( int i = Integer.parseInt( w[1] ); i > 0; i-- )
					renderer.onDrawFrame( Device.mGL );
				break;
			case "down": case "move": case "up":
				Device.touch( activity, w[0], Integer.parseInt( w[1] ), Float.parseFloat( w[2] ), Float.parseFloat( w[3] ) );
				break;
			case "tilt":
				Device.tilt( Float.parseFloat( w[1] ), Float.parseFloat( w[2] ), Float.parseFloat( w[3] ) );
				break;
			case "pause":
				game.pause();
				break;
			case "resume":
				game.resume();
				break;
			}
			// What the GL and audio threads handed to the UI thread
			Thread.sleep( 20 );
			shadowOf( Looper.getMainLooper() ).idle();
		}
		System.out.print( NativeLog.takeLines() );
		boolean bScreenOn = ( activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ) != 0;
		System.out.println( "keep screen on: " + bScreenOn );
	}
};
