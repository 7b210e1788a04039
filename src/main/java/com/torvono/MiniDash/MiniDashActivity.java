/*
 * Sets up a game activity on top of a shared engine activity. A static block loads the native
 * library before any native method is bound. The constructor sets engine flags before any
 * lifecycle method runs. onCreate passes the class name to native code before the base setup runs.
 * A public static field holds the live instance from onCreate until onDestroy, and the static
 * native methods pass results and friend data into the native library.
 */
package com.torvono.MiniDash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import com.torvono.TorvoNoEngineActivity;

/**
 * Game activity for Mini Dash: loads the game's native library and configures
 * the shared TorvoNo engine activity.
 */
public class MiniDashActivity extends TorvoNoEngineActivity {

	static
	{
		// Runs once when the class is first loaded, so every native method below can be bound
		// before an instance is created.
		System.loadLibrary("_mini_dash_ndk");
	}

	public MiniDashActivity()
	{
		// Setting these in the constructor means they hold their values before onCreate or any
		// other lifecycle method is called.
		m_bWantGLES_2_0 = false;
		m_bWantZBuffer = false;
		m_bNeedAccelerometer = true;
		
		mRestoreDlgCaption = "Mini Dash";
		mRestoreDlgText = "Reloading Assets";
		
		m_bUsingGooglePlayBilling = true;
		m_sBillingBase64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		m_bBillingDebug    = false;
	}
	LinearLayout adMobLayout;

  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
	  String FullActivityName = this.getClass().getCanonicalName();
	  // This happens before super.onCreate, so native code already has the name when the base
	  // setup runs.
	  ndkGameSetActivityName(FullActivityName);
	  
    super.onCreate(savedInstanceState);
    
    // This is set after the base setup, so the static field is non-null only between a finished
    // onCreate and onDestroy.
    my_static_activity_ref = this;
  }

	@Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
		super.onActivityResult(requestCode, resultCode, data);

  }
	

  // ----------------------------------

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    
    // Returning false suppresses the options menu, and onPrepareOptionsMenu does the same.
    return false;
}


@Override
public boolean onPrepareOptionsMenu(Menu menu) {

    return false;
} 
  
  
  @Override
  public void onResume() 
  {
    super.onResume();
  }

 
  @Override
  public void onDestroy() 
  {
	  super.onDestroy();
	  
	  // Clearing the static reference keeps the destroyed activity from being reached or retained
	  // through it.
	  my_static_activity_ref = null;
  }
  
  // ----------------------------------

  private boolean m_bGameReadyForTapjoy;
  private int m_nTapjoyCoinsToAward;

	public static native void ndkTapjoyAwardCurrencyToGame(int coins);

	private SharedPreferences mPrefs;
	public static MiniDashActivity my_static_activity_ref = null;

	public static native void ndkFacebookOnSendCoinsResult(int bSuccess);
	public static native void ndkFacebookOnAskCoinsResult(int bSuccess);

	public static native void ndkFacebookAddFriend(String fbuid,
	                                               String username,
	                                               int coins_to_send_num,
	                                               int coins_to_ask_num,
	                                               int FB_USER_PICTURE_SIZE,
	                                               int[] pixels);
	
	public static native void ndkFacebookAddFriendPic(String fbuid, int w, int h, int[] pic);
  public static native void ndkFacebookDidLogin(int facebookID);

  public static native void ndkFacebookOnWallPost(int nResult); 
  
	public static native void ndkFacebookAddAskRequest(String request_id,
            								String request_data,
            								String fbuid_from);
	public static native void ndkFacebookAddAcceptRequest(String request_id,
			 								String request_data,
			 								String fbuid_from);
	public static native void ndkFacebookOnAcceptCoinsResult(int nAcceptedFrom);
    public static native void ndkFacebookAddFriendsDone();
	

}
