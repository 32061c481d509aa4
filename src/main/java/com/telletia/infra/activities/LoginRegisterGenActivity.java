/*
 * Runs a screen that, depending on an intent extra, either signs a user in with email and password
 * or completes a registration by email or Facebook. Subclasses supply the views and the target
 * intents through abstract getters, and initLayout wires listeners for the chosen mode. A click
 * validates the fields into loginName, pass and scName, sets actionPressed and useFBConnect, then
 * calls the API. The ACCOUNT_INFO reply that follows reaches dataObjectReceiver, and
 * setAccountInfo saves the login details and moves to the next screen. Email suggestions come from
 * the device accounts, either directly or through an activity result.
 */
package com.telletia.infra.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.AccountManagerRetriever;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.google.android.googlelogin.GoogleLoginServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Login and Registration screen - according to the mode supplied.
 */
public abstract class LoginRegisterGenActivity extends AppGenActivity {
	
	/**
	 * Request code handed to the legacy Google login helper; onActivityResult matches on it to
	 * recognise the reply carrying the account list.
	 */
	private static final int ACCOUNTS_REQUEST_CODE = 200;
	private static final String HASH_KEY_INVALID_FIELDS = "InvalidFields";
	private static final int MSG_INVALID_FIELDS = 0;

	/**
	 * Intent extra read in initLayout to choose the mode; a missing extra yields 0, which is
	 * SCREEN_MODE_LOGIN.
	 */
	public static final String HASH_KEY_SCREEN_MODE = "ScreenMode";
	
	public final static int SCREEN_MODE_LOGIN = 0;
	public final static int SCREEN_MODE_COMPLETE_REGISTER = 1;
	
	//Ui elements
	protected Button forgotPass;
	protected AutoCompleteTextView emailET;
	protected EditText passwordET;
	protected EditText screenNameET;
	protected TextView title;
	protected TextView subTitle;
	protected Button actionButton;
	protected ImageButton facebookBtn;

	// Screen mode
	protected int screenMode;
	
	// Inner data
	private boolean actionPressed;
	/**
	 * Values copied from the views by validateFields; the click handlers and setAccountInfo read
	 * these fields rather than the views.
	 */
	private String loginName;
	private String scName;
	private String pass;
	/**
	 * True when the pending request is the Facebook connect path; setAccountInfo uses it to choose
	 * which details to save and where to go next.
	 */
	private boolean useFBConnect;
	/**
	 * Distinct device email addresses offered as suggestions; it stays null until
	 * getEmailAddressesFromDevice or onActivityResult fills it.
	 */
	private List<String> emails;
	
	public LoginRegisterGenActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, because applyMails writes to emailET, which initLayout
		// assigns.
		getEmailAddressesFromDevice();
	}

	@Override
	protected void initLayout() {
		
		DataStoredGenManager db = AppGenManager.getInstance().getDB();
		screenMode = getIntent().getIntExtra(HASH_KEY_SCREEN_MODE, 0);
		
		GameSettingsGenData gsd = db.getGameSettingsData();

		title = getTitleView();
		subTitle = getSubTitleView();
		forgotPass = getForgotPasswordButton();
		
		facebookBtn = getFacebookButton();
		
		// Email mandatory for both modes. (Either sign-in/register)
		emailET = getEmailView();
		emailET.setHint(db.getTranslation("EMAIL"));
		emailET.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		// Unfocus the email field shortly after layout.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() { emailET.clearFocus(); }
		}, 400);

		passwordET = getPasswordView();
		passwordET.setHint(db.getTranslation("ENETR_PASSWORD"));
		passwordET.setImeOptions(EditorInfo.IME_ACTION_DONE);

		actionButton = getActionButton();
		
		// A mode other than the two constants matches no case, so no action listener is attached
		// and all optional views stay visible.
		switch (screenMode) {
		
			case SCREEN_MODE_LOGIN: 
				subTitle.setVisibility(View.GONE);
				facebookBtn.setVisibility(View.GONE);
				getScreenNameView().setVisibility(View.GONE); // Gone
				title.setText(db.getTranslation("BUTTON_LOGIN"));
				actionButton.setText(db.getTranslation("BUTTON_LOGIN"));
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// validateFields fills loginName and pass as a side effect, so they hold
						// the just-entered values when the login is sent.
						if (validateFields()) {
							// actionPressed marks the next ACCOUNT_INFO reply as the answer to
							// this request; useFBConnect false makes setAccountInfo save the email
							// credentials.
							actionPressed = true;
							useFBConnect = false;
							
							// Send login request to server.
							ApplicationGenAPI api = AppGenManager.getInstance().getApi();
							api.login(loginName, pass, 3, false);
						}
					}
				});

				SpannableString forgotText = new SpannableString(db.getTranslation("BUTTON_FORGOT_PASSWORD"));
				// The underline covers the whole text, from index 0 to its length.
				forgotText.setSpan(new UnderlineSpan(), 0, forgotText.length(), 0);
				forgotPass.setText(forgotText);
				forgotPass.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						moveToForgotPassActivity();
					}
				});
				break;
		
			case SCREEN_MODE_COMPLETE_REGISTER:
				forgotPass.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				if (!gsd.facebookActive) { // Only email registration
					facebookBtn.setVisibility(View.GONE);
					subTitle.setVisibility(View.GONE);
				} else { // Both email and facebook
					facebookBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							
							// Both flags are set before the connect call, so the account reply
							// that follows the token exchange is accepted and handled as a
							// Facebook account.
							actionPressed = true;
							useFBConnect = true;
							
							ApplicationGenAPI api = AppGenManager.getInstance().getApi();
							// The listener sends the Facebook token to the server once the connect
							// flow finishes.
							api.fbConnect(mActivity, new CompleteRequestListener(mActivity), false);
							AppGenManager.getInstance().statsEvent(mActivity, 
									"LOGIN_REGISTER_EVENT", "Action=FacebookRegistration");
						}
					});
					subTitle.setText(db.getTranslation("OR_LOGIN_DETAILS"));
				}

				screenNameET = getScreenNameView();
				screenNameET.setHint(db.getTranslation("SCREEN_NAME"));
				screenNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);
				actionButton.setText(db.getTranslation("BUTTON_REGISTER"));
				actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (validateFields()) {
							actionPressed = true;
							useFBConnect = false;
							MyLog.printLog(this, "Sending registration message");
	
							// Send registration request to server.
							ApplicationGenAPI api = AppGenManager.getInstance().getApi();
							// Email registration sends the email, screen name and password with no
							// token; the Facebook path sends only a token.
							api.changeAccountDetails(0, loginName, scName, pass, null);
							AppGenManager.getInstance().statsEvent(mActivity, 
									"LOGIN_REGISTER_EVENT", "Action=TelletiaRegistration");
						}
					}
				});
				break;
		}

		// Keep the soft keyboard hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	private void moveToForgotPassActivity() {
		// Move to forgot password activity.
		Intent intent = getForgotPasswordIntent();
		AppGenManager.getInstance().setActivity(mActivity, intent, mActivity, null, false, false, -1);
		AppGenManager.getInstance().statsEvent(mActivity, "FORGOT_PASSWORD_BTN");
	}
	
	private void moveToImageSelectionActivity() {
		Intent intent = getImageSelectionIntent();
		AppGenManager.getInstance().setActivity(mActivity, intent, mActivity, null, true, false, -1);
	}
	
	private void moveToWelcomeScreen() {
		Intent intent = getWelcomeScreenIntent();
		AppGenManager.getInstance().setActivity(mActivity, intent, mActivity, null, true, false, -1);
	}
	
	@Override
	public final void onBack() {
		switch (screenMode) {
			case SCREEN_MODE_LOGIN: // Move to welcome screen.
				AppGenManager.getInstance().statsEvent(this, "Back");
				moveToWelcomeScreen();
				break;
				
			case SCREEN_MODE_COMPLETE_REGISTER:
				// Register mode only finishes this activity, returning to the screen beneath it in
				// the task stack.
				mActivity.finish();
				break;
		}
	}
	
	@Override
	public boolean dataObjectReceiver(final DataObject obj) {

		// Stays true when this screen handles the object; every other case takes the superclass
		// result.
		boolean res = true;
		EnumWrapperGen ew = obj.getEWrapper();
		// Only type 0 wrappers hold the DataTypes enum that the cast below expects; any other type
		// goes straight to the superclass.
		if (ew.getType() == 0) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes)ew.getEnum();
			switch (genType) {
	    		case ACCOUNT_INFO:
					// A reply without a pending request from this screen is ignored, and clearing
					// the flag first means a repeated reply is dropped.
					if (actionPressed) {
						actionPressed = false;
						setAccountInfo((AccountInfoData)obj);
					}
					break;
					
				case SERVER_ERROR:
					final ServerErrorGenData serverErrorGenData = (ServerErrorGenData)obj;
					// Only registration errors in register mode are handled here; for example, a
					// registration error in login mode falls through to the superclass.
					if (serverErrorGenData.code == ServerErrorGenData.ErrorCodes.Registration && screenMode == SCREEN_MODE_COMPLETE_REGISTER) {
	
						// Show registration error pop-up. 
						ButtonGenData bt1 = null, bt2 = null;					
						if (serverErrorGenData.buttons != null) {
							// Only the first two buttons are used; three buttons give bt1 and bt2
							// and the third is ignored, while a null array leaves both null.
							for (int i = 0; i < serverErrorGenData.buttons.length; i++) {
								switch (i) {
									case 0: bt1 = serverErrorGenData.buttons[i]; break;
									case 1: bt2 = serverErrorGenData.buttons[i]; break;
								}
							}
						}
						PopUpGenData popUpData = new PopUpGenData();
						popUpData.setButtons(bt1, bt2);
						popUpData.message = serverErrorGenData.message;
						showPopUp(popUpData);
	
						if (serverErrorGenData.invalidFields.length > 0) {
							Message msg = new Message();
							msg.what = MSG_INVALID_FIELDS;
							Bundle data = new Bundle();
							data.putIntArray(HASH_KEY_INVALID_FIELDS, serverErrorGenData.invalidFields);
						}
						// Clearing the flag makes any later ACCOUNT_INFO be ignored until the user
						// presses an action again.
						actionPressed = false;
	
					} else {
						res = super.dataObjectReceiver(obj);
					}
					break;
					
				default: res = super.dataObjectReceiver(obj); break;
			}
		} else {
			res = super.dataObjectReceiver(obj);
		}
		return res;
	}

	/**
	 * Saves the login details for the received account to the local data base, and moves
	 * to the suitable screen.
	 * @param aid		AccountInfoData object containing the account information.
	 */
	private void setAccountInfo(AccountInfoData aid) {

		DataStoredGenManager db = AppGenManager.getInstance().getDB();
		ApplicationGenAPI api = AppGenManager.getInstance().getApi();
		
		// In case the registration was from guest account. Let's remove the guests details.
		if (screenMode == SCREEN_MODE_COMPLETE_REGISTER) {
			db.getLoginDetailes().setGuestDetails(null, null);
		}
		
		// Set user name and password to the local DB.
		if (useFBConnect) {
			// Facebook accounts save null name and password with 1 and the Facebook uid; email
			// accounts save the entered credentials with 0 and no uid.
			db.saveLoginDetails(null, null, 1, api.getFbUid(), aid.accountId);

		} else {
			db.saveLoginDetails(loginName, pass, 0, null, aid.accountId);			
		}
	
		// Login and Facebook registration both go to the main menu; only email registration goes
		// on to image selection.
		if (screenMode == SCREEN_MODE_LOGIN || useFBConnect) {

			// Unsubscribing before navigation stops this screen from receiving further data
			// objects.
			api.unSubscribeListener(this);
			if(db.getAccountImage(null)!=null){
				AppGenManager.getInstance().moveToMainMenu(this, this, false,null);
			} else {
				api.unSubscribeListener(this);

				startLoading(null);
				// Polling runs on a background thread; with a 3000 ms window and 200 ms sleeps it
				// checks about 15 times, then moves to the main menu whether or not the image
				// arrived.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Wait up to 3 seconds for the account image before moving on.
						final long stopTime = System.currentTimeMillis() + 3000L;
						while (System.currentTimeMillis() < stopTime) {
							if(AppGenManager.getInstance().getDB().getAccountImage(null) == null){
								try {Thread.sleep(200);} catch (InterruptedException e) {
									MyLog.printException(this, e);
								}
								continue;
							} else break;
						}
						stopLoading();
						AppGenManager.getInstance().moveToMainMenu(mActivity, mActivity, false,null);
					}
				}).start();
			}

			
		} else if (screenMode == SCREEN_MODE_COMPLETE_REGISTER) {
			moveToImageSelectionActivity();
		}
	}
	
	private void getEmailAddressesFromDevice() {
		// Build.VERSION.SDK is the API level as a string; above 4 the account retriever fills
		// emails at once, otherwise the legacy helper starts an activity whose reply arrives in
		// onActivityResult.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		if (sdkVersion > 4) {
			AccountManagerRetriever accounts = new AccountManagerRetriever();
			emails = accounts.getEmailsFromDevice(this);
			applyMails();
		} else {
			GoogleLoginServiceHelper.getAccount(this, ACCOUNTS_REQUEST_CODE, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACCOUNTS_REQUEST_CODE) {
			// A cancelled result or missing extras leave emails unchanged and skip applyMails.
			if (resultCode != RESULT_OK || data == null || data.getExtras() == null) {
				super.onActivityResult(requestCode, resultCode, data);
				return;
			}
			emails = new ArrayList<String>();
			String[] accounts = data.getExtras().getStringArray("accounts");
			// Keeps only entries that pass the email format check and drops duplicates in
			// first-seen order, so the first valid account becomes the prefilled text.
			for (String account : accounts) {
				if (AppGenUtils.checkEmailFormat(account)) {
					if (!emails.contains(account)) {
						emails.add(account);
					}
				}
			}
			applyMails();
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void applyMails() {
		// An empty list leaves the field and its adapter untouched; otherwise the first address is
		// prefilled.
		if (!emails.isEmpty()) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, emails);
			emailET.setAdapter(adapter);
			emailET.setText(emails.get(0));
		}
	}
	
	private boolean validateFields() {

		boolean res = false;
		// Each failed check appends its translated message and a newline, so every failure is
		// reported together in one toast.
		StringBuffer error = new StringBuffer();
		MyLog.printLog("validation", "starting validtion");
		DataStoredGenManager db = AppGenManager.getInstance().getDB();

		// Email validation.
		loginName = null;
		// A hidden email field leaves loginName null, so validation fails with the email error.
		if (emailET.getVisibility()==View.VISIBLE)
			loginName = emailET.getText().toString();
		if (loginName == null || loginName.length() == 0 || !AppGenUtils.checkEmailFormat(loginName)) {
			error.append(db.getTranslation("ERROR_EMAIL_INVALID") + "\n");
			MyLog.printLog("validation", "email : " + loginName);
		}

		// Password validation.
		pass = passwordET.getText().toString();
		// Passwords shorter than 5 characters fail; for example, "abcd" (4) is rejected and
		// "abcde" is accepted.
		if (pass.length() < 5) {
			error.append(db.getTranslation("ERROR_PASSWORD_INVALID") + "\n");
			MyLog.printLog("validation", "Password : " + pass.length());

		}

		// The screen name is checked only in register mode, the only mode in which initLayout
		// assigns screenNameET.
		if (screenMode == SCREEN_MODE_COMPLETE_REGISTER) {
			// Screen name validation.
			scName = screenNameET.getText().toString();
			if (scName.length() == 0) {
				error.append(db.getTranslation("ERROR_SCREENNAME_EMPTY") + "\n");
				MyLog.printLog("validation", "Screen name : " + scName);
			}
		}

		if (error.length() > 0) {
			// Removes the trailing newline after the last message before it is shown.
			error.deleteCharAt(error.length() - 1);
			Toast.makeText(this, error.toString(), Toast.LENGTH_LONG).show();
		} else {
			res = true;
		}
		return res;
	}

	/**
	 * Facebook connect callback for register mode; once the Facebook step completes it sends the
	 * token to the server, whose account reply is handled by dataObjectReceiver.
	 */
	public class CompleteRequestListener extends ActivityRequestListener {
		
	    public CompleteRequestListener(IApplicationActivity iActivity) {
	        super(iActivity, false);
	    }
	    
        @Override
        protected void actionFB() {
			ApplicationGenAPI api = AppGenManager.getInstance().getApi();
			String fbToken = api.getFacebookToken();
			// Without a token nothing is sent, so actionPressed stays set until a later reply
			// arrives.
			if (fbToken != null) {
				api.changeAccountDetails(1, null, null, null, fbToken);
			}
        }
	}
	
	/**
	 * Subclass hooks supply the views from its layout and the intents for the screens this one
	 * moves to; initLayout calls the view getters.
	 */
	protected abstract ImageButton getFacebookButton();
	
	protected abstract AutoCompleteTextView getEmailView();

	protected abstract EditText getPasswordView();

	protected abstract Button getForgotPasswordButton();

	protected abstract Intent getForgotPasswordIntent();

	protected abstract EditText getScreenNameView();

	protected abstract TextView getSubTitleView();

	protected abstract TextView getTitleView();

	protected abstract Button getActionButton();

	protected abstract Intent getImageSelectionIntent();

	protected abstract Intent getWelcomeScreenIntent();

}
