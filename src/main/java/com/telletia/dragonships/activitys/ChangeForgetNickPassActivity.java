/*
 * Builds one screen that serves three modes chosen by the ScreenMode intent extra: changing the
 * nickname, changing the password, or requesting password recovery by email. initLayout reads the
 * mode, hides the views other modes use and wires the fields and the spinner. setBtnAction and
 * setLayoutSize then label and size the shared action button and the text rows. A click runs
 * sendMessages, which validates through validateFields and calls the API. The server's
 * ACCOUNT_INFO reply in dataObjectReceiver closes the screen, first storing newPass in password
 * mode, while recovery mode closes from its own confirmation pop-up.
 */
package com.telletia.dragonships.activitys;

import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.BmpResourceManager.ScreenResolution;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.MyLog;

/**
 * The Class ChangeForgetNickPassActivity.
 * <p>
 * Contains layout and listeners for changing user's nickname or password, or recovering a forgotten password. The currect mode is determined by the passed {@link #screenMode}
 * </p>
 */
public class ChangeForgetNickPassActivity extends ApplicationActivity {

	/**
	 * Lower bound in pixels for text row sizes, applied in setLayoutSize so very small screens
	 * still get a usable text size.
	 */
	private static final int MIN_ROW_HEIGHT = 16;
	
	/**
	 * Intent extra key whose int value is one of the SCREEN_MODE_ constants; if the extra is
	 * missing, nickname mode is used.
	 */
	public static final String HASH_KEY_SCREEN_MODE = "ScreenMode";
	public static final int SCREEN_MODE_NICKNAME = 0;
	public static final int SCREEN_MODE_PASSWORD = 1;
	public static final int SCREEN_MODE_FORGOT_PASS = 2;
	private EditText firstET;
	private EditText secondET;
	private String nickName;
	/**
	 * Password captured by validateFields and kept so dataObjectReceiver can save it once the
	 * server confirms the change.
	 */
	private String newPass;
	/**
	 * Recovery email address captured by validateFields from the edit text or the spinner,
	 * whichever is visible.
	 */
	private String loginName;
	private int screenMode;
	private Bitmap layoutBg;
	/**
	 * Holds the latest translated string; setBtnAction reads it after its own switch to label the
	 * button.
	 */
	private String textTranslate;
	private Spinner emailSpinner;
	private ArrayAdapter<String> emailAdapter;
	private Button actionBtn;
	private TextView title;
	
	/*
	 * (non-Javadoc)
	 * @see com.telletia.infra.activities.AppGenActivity#initContentView()
	 */
	@Override
	protected void initContentView() {
		setContentView(R.layout.change_forget_nick_pass_layout);
	}

	/*
	 * (non-Javadoc)
	 * @see com.telletia.infra.activities.AppGenActivity#initLayout()
	 */
	@Override
	protected void initLayout() {
		// Set the background
		((BackButton)findViewById(R.id.BackBtnTop)).setButton();
		((ImageView) findViewById(R.id.MainBg)).setImageBitmap(AppManager.getInstance().getBackgroundBitmap());
		
		DataStoredManager db  = AppManager.getInstance().getDB();
		
		// The mode must be read before adjustLayoutType and the switch below, which both branch on
		// it; without the extra, the default 0 selects nickname mode.
		screenMode = getIntent().getIntExtra(HASH_KEY_SCREEN_MODE, 0);
		adjustLayoutType();
		
		// Title
		title = (TextView) findViewById(com.facebook.android.R.id.Title);
		
		switch (screenMode) {
			case SCREEN_MODE_NICKNAME:
				textTranslate = db.getTranslation("CHANGE_NICKNAME_TITLE");
				title.setText(textTranslate);
				
				String currNick = db.getAccountNickName();
				firstET = (EditText) findViewById(R.id.NewNickNameEditText);
				firstET.setHint(currNick);
				firstET.setImeOptions(EditorInfo.IME_ACTION_DONE);
				
				textTranslate = db.getTranslation("ABUSIVE_WORDS");
				((TextView) findViewById(R.id.AbusiveWordsText)).setText(textTranslate);
				break;
			case SCREEN_MODE_PASSWORD:
				textTranslate = db.getTranslation("CHANGE_PASSWORD_TITLE");
				title.setText(textTranslate);
				
				textTranslate = db.getTranslation("PASSWORD_NAME");
				firstET = (EditText) findViewById(R.id.FirstEditText);
				firstET.setHint(textTranslate);
				firstET.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// Password fields are capped at five characters here, while validateFields rejects
				// fewer than five, so a valid password is exactly five characters long.
				final InputFilter[] filters = new InputFilter[1];
				filters[0] = new InputFilter.LengthFilter(5);
				
				firstET.setFilters(filters);
				
				textTranslate = db.getTranslation("RE_PASSWORD_NAME");
				secondET = (EditText) findViewById(R.id.SecondEditText);
				secondET.setHint(textTranslate);
				secondET.setImeOptions(EditorInfo.IME_ACTION_DONE);
				secondET.setFilters(filters);
				break;
			case SCREEN_MODE_FORGOT_PASS:
				
				// title
				textTranslate = db.getTranslation("FORGOT_PASSWORD");
				title.setText(textTranslate);
				
				//first
				textTranslate = db.getTranslation("EMAIL");
				firstET = (EditText) findViewById(R.id.FirstEditText);
				firstET.setHint(textTranslate);
				firstET.setImeOptions(EditorInfo.IME_ACTION_DONE);
				
				// or Spinner
				emailSpinner = (Spinner) findViewById(R.id.EmailDropDown);
                emailAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
                emailSpinner.setAdapter(emailAdapter);
                emailAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Selecting the last spinner entry swaps the spinner for the free-text email field
                // and focuses it; validateFields then reads the edit text, because it checks the
                // edit text first.
                emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						TextView tv = (TextView) selectedItemView;
						MyLog.printLog(this, "position = " + position
								+ "  selectedItemView=" + tv.getText());
						// The last entry switches to free text input
						if(position == (emailSpinner.getCount()-1)) {
							MyLog.printLog(this, "position = " + position
									+ "  OTHER");
							emailSpinner.setVisibility(View.GONE);
							firstET.setVisibility(View.VISIBLE);
							firstET.requestFocus();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
                });
				break;

			default:
				break;
		}
		
		// Button setup and sizing run after the switch because setLayoutSize reads firstET and
		// secondET; secondET stays null in every mode but password.
		setBtnAction(db);
		
		setLayoutSize();
	}

	/**
	 * Add btn action listener and set the btn Text according to the screen mode.
	 */
	private void setBtnAction(DataStoredManager db) {
		switch (screenMode) {
			case SCREEN_MODE_NICKNAME:
				textTranslate = db.getTranslation("BUTTON_CHANGE_NICKNAME");
				break;
			case SCREEN_MODE_PASSWORD:
				textTranslate = db.getTranslation("BUTTON_SEND");
				break;
			case SCREEN_MODE_FORGOT_PASS:
				textTranslate = db.getTranslation("BUTTON_SEND");
				break;

			default:
				break;
		}
		BmpResourceManager  bmp =BmpResourceManager.getInstance();
		int screenHeight = bmp.getScreenHeight();
		// The button is 15% of screen height, with a top margin of 5% of screen height and text at
		// 40% of the button; an 800 px tall screen gives a 120 px button, a 40 px margin and 48 px
		// text.
		int btnHeight = Math.round(screenHeight * 0.15f);
		LinearLayout.LayoutParams actionBtnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				btnHeight);
		actionBtnParams.gravity = Gravity.CENTER_HORIZONTAL;
		actionBtnParams.topMargin = Math.round(screenHeight * 0.05f);
		
		actionBtn = (Button) findViewById(R.id.btnAction);
		actionBtn.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
				"default_btn_small_normal", "default_btn_small_clicked",true));
		actionBtn.setLayoutParams(actionBtnParams);
		actionBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(btnHeight*0.4f));
		actionBtn.setText(textTranslate);
		
		// Every mode shares this click handler; sendMessages branches on screenMode.
		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					sendMessages();
			}
		});
	}

	/**
	 * Hide layout components not used in the current mode
	 */
	private void adjustLayoutType() {
		// Each mode hides views it does not use; FirstEditText serves both password and recovery
		// modes, while nickname mode uses its own NewNickNameEditText.
		switch (screenMode) {
			case SCREEN_MODE_NICKNAME:
				findViewById(R.id.FirstEditText).setVisibility(View.GONE);
				findViewById(R.id.SecondEditText).setVisibility(View.GONE);
				break;
			case SCREEN_MODE_PASSWORD:
				findViewById(R.id.NewNickNameEditText).setVisibility(View.GONE);
				findViewById(R.id.EmailDropDown).setVisibility(View.GONE);
				findViewById(R.id.AbusiveWordsText).setVisibility(View.GONE);
				break;
			case SCREEN_MODE_FORGOT_PASS:
				findViewById(R.id.NewNickNameEditText).setVisibility(View.GONE);
				findViewById(R.id.SecondEditText).setVisibility(View.GONE);
				findViewById(R.id.AbusiveWordsText).setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	/**
	 * Adjust the screen layout (resize and rearrange components).
	 */
	private void setLayoutSize() {
		int screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		int screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		int totalLayoutWidth = (int) (screenWidth * 0.75f);
		ScreenResolution scrRes = BmpResourceManager.getInstance().getScreenRes();
		// Row text size is 7% of screen height, floored at MIN_ROW_HEIGHT: 800 px gives 56 px,
		// while 200 px gives 14, which is raised to 16.
		int rowHight = (int) (screenHeight * 0.07f);
		if (rowHight <= MIN_ROW_HEIGHT) {
			rowHight = MIN_ROW_HEIGHT;
		}
		
		// The switch has only a default branch, so every screen resolution gets the same sizing.
		switch (scrRes) {
			default:
			{
					// Title height
					title.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHight);
					
					// AbusiveWorrds height
					int abusiveRowHeight = (int) (rowHight*0.8);
					if (abusiveRowHeight <= MIN_ROW_HEIGHT) {
						abusiveRowHeight = MIN_ROW_HEIGHT;
					}
					((TextView) findViewById(R.id.AbusiveWordsText)).setTextSize(TypedValue.COMPLEX_UNIT_PX, abusiveRowHeight);
		
					// Background image view
					layoutBg = BmpResourceManager.getInstance().getResBitmap("inner_page_bg_box_2", false);
					ImageView image = (ImageView) findViewById(R.id.LayoutBg);
					image.setImageBitmap(layoutBg);
					// The background box spans 75% of the width and 80% of the height and is
					// centered; a 480 x 800 screen gives 360 x 640, with 24 px side padding on the
					// body.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(totalLayoutWidth, (int)(screenHeight*0.8));
					layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					image.setLayoutParams(layoutParams);
					int padding = (int) (screenWidth*0.05);
					findViewById(R.id.layoutBody).setPadding(padding, 0, padding, 0);
					
					// firstET is null only for an unknown mode; in nickname mode it refers to
					// NewNickNameEditText, so that field also gets the row text size.
					if(firstET != null && firstET.getVisibility() != View.GONE){
						LayoutParams firstEditRowParmas =  new RelativeLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						LayoutParams secondEditRowParmas =  new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
						
						if(screenMode == SCREEN_MODE_PASSWORD){
							firstET.setLayoutParams(firstEditRowParmas);
							
							secondET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHight);
							secondET.setLayoutParams(secondEditRowParmas);
						} else if(screenMode == SCREEN_MODE_FORGOT_PASS){
							// Recovery mode switches the field to an email-address keyboard.
							firstET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						}
						
						firstET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHight);
					}
					// secondET is assigned only in password mode, so the null check skips it in
					// the other modes.
					if(secondET != null && secondET.getVisibility() != View.GONE)
						secondET.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHight);
				}
			}
	}

	/**
	 * Send appropriate api message to server (depending on the screen mode).
	 */
	private void sendMessages() {
		// Any exception from reading the fields or calling the API is caught and printed, so a
		// failure leaves the screen open instead of escaping the click handler.
		try {
			if (screenMode == SCREEN_MODE_NICKNAME) {
				nickName = firstET.getText().toString();
				// An empty nickname is refused locally with a toast; any non-empty text, even
				// whitespace, goes to the server.
				if(nickName.length() > 0){
					AppManager.getInstance().getApi().changeScreenName(nickName);
				} else {
					Toast.makeText(this,AppManager.getInstance().getDB().getTranslation("ERROR_SCREENNAME_EMPTY"), 
							5500).show();
				}
			} else if(screenMode == SCREEN_MODE_PASSWORD){
				if (validateFields()){
					AppManager.getInstance().getApi().changePassword(newPass);
				}
			} else if(screenMode == SCREEN_MODE_FORGOT_PASS){
				// Recovery does not wait for a server reply: after sending the request it shows a
				// success pop-up whose OK button closes the activity.
				if (validateFields()) {
					AppManager.getInstance().getApi().passwordRecovery(loginName);
					// Show pop-up
					DataStoredManager db = AppManager.getInstance().getDB();
					PopUpGenData popUpData = new PopUpGenData();
					popUpData.message = db
							.getTranslation("FORGOT_PASSWORD_SUCCESS");
					popUpData.setButtons(new ButtonData(new Action(false) {
						@Override
						protected boolean runAction() {
							ChangeForgetNickPassActivity.this.finish();
							return false;
						}
					}, db.getTranslation("BUTTON_OK"), null), null);
					showPopUp(popUpData);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* validate user input */
	private boolean validateFields() {
		// Errors collect as newline-terminated lines; the last newline is removed before the
		// toast, and any error returns false so the caller sends nothing.
		StringBuffer error = new StringBuffer();
		MyLog.printLog("validation", "starting validtion");
	
		DataStoredManager db = AppManager.getInstance().getDB();
	
		if (screenMode == SCREEN_MODE_PASSWORD) {
			
			newPass = firstET.getText().toString();
			// A password shorter than five characters, or one that fails AppGenUtils.isProper, is
			// rejected; the confirmation field is compared only after the first field passes.
			if (newPass.length() < 5 || !AppGenUtils.isProper(newPass)) {
				error.append(db.getTranslation("ERROR_NEW_PASSWORD_INVALID")
						+ "\n");
				MyLog.printLog("validation",
						"Password : " + newPass.length());
			} else if(newPass.length() > 0){
				String rePass = secondET.getText().toString();
				if (!rePass.equals(newPass)) {
					error.append(db.getTranslation("ERROR_PASSWORD_MISMATCH")
							+ "\n");
					MyLog.printLog("validation", "match: passwords differ");
				}
			}
			if (error.length() > 0) {
				Toast.makeText(this,
						error.deleteCharAt(error.length() - 1).toString(),
						5500).show();
				return false;
			}
			
		} else if (screenMode == SCREEN_MODE_FORGOT_PASS) {
			
			loginName = null;
			// The edit text is used when visible, otherwise the spinner's selected row text; if
			// neither is visible, loginName stays null and fails the email check.
			if(firstET.getVisibility() == View.VISIBLE){
				loginName = firstET.getText().toString();
			} else if(emailSpinner.getVisibility() == View.VISIBLE){
				loginName = ((TextView)emailSpinner.getSelectedView()).getText().toString();
			}		
			
			// email
			if (loginName== null || loginName.length() == 0 || !AppGenUtils.checkEmailFormat(loginName)) {
				error.append(db.getTranslation("ERROR_EMAIL_INVALID") + "\n");
				MyLog.printLog("validation", "Screen name : " + (loginName == null ? 0 : loginName.length()));
			}
			if (error.length() > 0) {
				Toast.makeText(this,
						error.deleteCharAt(error.length() - 1).toString(),
						5500).show();
				return false;
			}
		}
		
		// Nickname mode and unknown modes pass without checks here.
		return true;
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		EnumWrapperGen enumWrapper = obj.getEWrapper();

		// type 0 wraps EnumWrapperGen.DataTypes
		if (enumWrapper.getType() == 0) {

			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) enumWrapper.getEnum();

			switch (genType) {
				case ACCOUNT_INFO:

					// ACCOUNT_INFO is taken as confirmation of the change: nickname mode closes at
					// once, while password mode first stores the new password with the returned
					// accountId and then closes.
					if(screenMode == SCREEN_MODE_NICKNAME) {
						finish();
					} else if(screenMode == SCREEN_MODE_PASSWORD) {
						DataStoredManager db = AppManager.getInstance().getDB();
						
						AccountInfoData aid = (AccountInfoData) obj;
						
						db.saveLoginDetails(null, newPass, -1, null, aid.accountId);
						 
						finish();
					}
					
					// The object is reported as handled in every mode, recovery included, so it
					// never reaches the superclass; other data types fall through to super.
					return true;
			default:
				break;
			}
		}

		return super.dataObjectReceiver(obj);
	}

	@Override
	public void dispose() {
		// Recycles the box bitmap loaded in setLayoutSize and drops the reference before the
		// superclass dispose runs.
		layoutBg.recycle();
		layoutBg = null;
		super.dispose();
	}

}
