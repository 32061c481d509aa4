/*
 * Welcome screen base that lets the user sign in three ways: through Facebook, as a guest, or on a
 * separate login screen that subclasses supply along with the three buttons. The Facebook and
 * guest choices set useFBConnect before sending their requests. The account-info reply then
 * arrives through dataObjectReceiver, and setAccountInfo uses that flag to decide how to save the
 * login. It then stops listening and goes to the main menu, first waiting briefly for the account
 * image if none is stored. Pressing Back exits the app.
 */
package com.telletia.infra.activities;

import android.content.Intent;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;

public abstract class WelcomeGenActivity extends AppGenActivity
{

	protected ImageButton facebookBtn;
	protected Button loginButton;
	protected Button guestButton;
	/**
	 * Read only in setAccountInfo, so each click handler sets it before sending its request for
	 * the reply to be saved under the right login type.
	 */
	private boolean useFBConnect; // Stored type of login (FaceBook/Guest) so we know what to do accordingly

	protected abstract Intent getLoginActivityIntent();
	protected abstract ImageButton getFacebookButton();
	protected abstract Button getLoginButton();
	protected abstract Button getGuestButton();

	@Override
	protected void initLayout(){

		DataStoredGenManager db = AppGenManager.getInstance().getDB();

		facebookBtn = getFacebookButton();
		guestButton = getGuestButton();
		loginButton = getLoginButton();
		
		// When settings turn Facebook off, the button is hidden and never gets a listener.
		if(!db.getGameSettingsData().facebookActive){
			facebookBtn.setVisibility(View.GONE);
		}
		else{
			facebookBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					useFBConnect = true;
					// The Facebook result comes back through CompleteRequestListener, which then
					// registers with the token.
					AppGenManager.getInstance().getApi().fbConnect(mActivity, new CompleteRequestListener(mActivity), false);
					AppGenManager.getInstance().statsEvent(mActivity, "WELCOME_SCREEN_SELECTION", "LoginType=Facebook");
				}
			});
		}

		guestButton.setText(db.getTranslation("PLAY_AS_GUEST"));
		guestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				useFBConnect = false;
				AppGenManager.getInstance().getApi().registerGuest();
				AppGenManager.getInstance().statsEvent(mActivity, "WELCOME_SCREEN_SELECTION", "LoginType=Guest");
			}
		});

		SpannableString forgotText = new SpannableString(db.getTranslation("DRAGON_PLAY_SIGN_IN"));
		// The underline spans the whole text, from index 0 to its length.
		forgotText.setSpan(new UnderlineSpan(), 0, forgotText.length(), 0);
		loginButton.setText(forgotText);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moveToLoginActivity();
				AppGenManager.getInstance().statsEvent(mActivity, "WELCOME_SCREEN_SELECTION", "LoginType=Telletia");
			}
		});


	}

	/**
	 * Move to login Activity
	 */
	private void moveToLoginActivity(){

		Intent intent = getLoginActivityIntent();
		intent.putExtra("ScreenMode", 0);
		AppGenManager.getInstance().setActivity(mActivity, intent, mActivity, null, true, false, -1);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retVal = false;

		// Back always exits the app and returns false. The check uses event.getKeyCode() rather
		// than the keyCode parameter.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AppGenManager.getInstance().exitApp(mActivity, false);
		}
		else{
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;

	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {

		@SuppressWarnings("unchecked")
        EnumWrapperGen wrapper = obj.getEWrapper();
		EnumWrapperGen.DataTypes genType;

		// Only wrapper type 0 is cast to the generic DataTypes. Every other type, and every value
		// other than ACCOUNT_INFO, goes to the superclass.
		if(wrapper.getType() == 0){

            genType = (EnumWrapperGen.DataTypes) wrapper.getEnum();
			switch(genType){

				case ACCOUNT_INFO:
					setAccountInfo((AccountInfoData)obj);
					return true; // Don't print by super
				default: // Do nothing	

			}
		}	

		return super.dataObjectReceiver(obj);
	}

	/**
	 * Save account information
	 * @param accountInfo received account information
	 */
	private void setAccountInfo(AccountInfoData accountInfo){

		DataStoredGenManager db = AppGenManager.getInstance().getDB();
        ApplicationGenAPI api = AppGenManager.getInstance().getApi();

		if(useFBConnect){
			// Facebook logins are saved with type code 1 and the Facebook uid, guest logins with
			// code 2 and no uid.
			db.saveLoginDetails(null, null, 1, api.getFbUid(), accountInfo.accountId);
		}
		else{
			db.saveLoginDetails(null, null, 2, null, accountInfo.accountId);
		}

		// Remove listener here
        api.unSubscribeListener(this);

		// If got account image exit quickly !
		if(db.getAccountImage(null) != null){
			// An image is already stored, so the main menu opens at once with no waiting.
			AppGenManager.getInstance().moveToMainMenu(this, this, false,null);
			return;
		}
		else{

			// Remove listener here
            api.unSubscribeListener(this);

			// Wait for account image up to 3 sec
			startLoading(null);
			Thread waitThread = new Thread(new Runnable(){
				@Override
				public void run() {
					
					// Polls every 200 ms for up to 3000 ms, which is about 15 checks. It then
					// moves on whether or not the image arrived, and an interruption is only
					// logged before the loop goes on.
					long timeout = System.currentTimeMillis() + 3000; 
					while(System.currentTimeMillis() < (timeout) && AppGenManager.getInstance().getDB().getAccountImage(null) == null){

						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							MyLog.printException(this, e);
						}
					}
					// Called from the worker thread, not the UI thread.
					stopLoading();
					AppGenManager.getInstance().moveToMainMenu(mActivity, mActivity, false,null);
				}
			});
			waitThread.start();

		}

	}

    /**
     * CompleteRequestListener is used as a call-back to when connection with FB is finished
     */
	public class CompleteRequestListener extends ActivityRequestListener{

		public CompleteRequestListener(IApplicationActivity act){
			super(act, false);
		}

		@Override
		protected void actionFB() {
            ApplicationGenAPI api = AppGenManager.getInstance().getApi();

			String facebookToken = api.getFacebookToken();
			// With no token, nothing is registered and no account-info reply is requested.
			if (facebookToken != null) {

				// Register via Facebook
                api.registerFB(facebookToken);
			}
		}
	}
}
