/*
 * Shows the payment methods the server offers for one currency, then the purchase options of the
 * chosen method, and starts the purchase flow for the option the user taps. The first onResume
 * calls reloadList, which asks the API for the method list. Server replies arrive in
 * dataObjectReceiver and are passed as Messages to MyHandler, which was created in onCreate and so
 * runs them on that thread. setPayments filters the list into availablePaymentMethods and fills
 * the grid. doActionsOptions then dispatches on the option code to a web checkout dialog, the Zong
 * payment activity, in-app billing, a bill-to-mobile web dialog or a browser URI. didAction blocks
 * a second purchase until optionReset clears it.
 */
package com.telletia.dragonships.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.dragonships.components.PaymentMethodGridView;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.BilltoMobileSetCheckoutData;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.InAppInternalPaymentData;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.PayPalSetEcData;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;
import com.telletia.infra.protocol.dataobjects.PaymentOptionData;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.EnhancedTextView;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.zong.android.engine.activities.ZongPaymentRequest;
import com.zong.android.engine.activities.ZongPricePointsElement;
import com.zong.android.engine.provider.PhoneState;
import com.zong.android.engine.provider.ZongPhoneManager;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class PaymentMethodsActivity extends ApplicationActivity {
	public static final int PAYPAL_RESOULT_ID = 141075;
	/**
	 * Intent extra keys read in onCreate; a missing currency defaults to 5 and a missing method to
	 * -1.
	 */
	public static final String HASH_KEY_CURRENCY = "Currency";
	public static final String HASH_KEY_METHOD = "Method";

	/**
	 * Request code given to startActivityForResult in openZongApp and matched in onActivityResult.
	 */
	private static final int ZONG_RESOULT_ID = 150675;
	/**
	 * Prefix of the intent action; openZongApp appends "." and this app's package name.
	 */
	private static final String INTENT_KEY = "com.zong.mobile.PAYMENT";
	/**
	 * While false, initZong asks the phone for the operator and phone number instead of using
	 * fixed test values.
	 */
	private static final boolean isZongSimulation = false;

	/**
	 * Message codes handled by MyHandler, next to the literal codes 2 (method list) and 3
	 * (reload).
	 */
	protected static final int MSG_PAYPAL_START_DIALOG = 10;

	protected static final int MSG_INTERNAL_INAPP = 11;

	protected static final int MSG_BILL_TO_MOBILE = 12;

	public static final int PAYPAL_BUTTON_ID = 10001;

	protected static final int MSG_PAYPAL_INITIALIZE_SUCCESS = 1001;

	protected static final int MSG_PAYPAL_INITIALIZE_FAILURE = 1002;

	private PaymentMethodGridView gridView;

	public int screenHeight;

	public int screenWidth;

	private EnhancedTextView title;
	private int titleTextSize;
	private int titleIconSize;

	private Bitmap titleImageGold;
	private Drawable scaledTitleImageDiamond;

	/**
	 * Sent with the method-list and purchase requests; setMethodsTitle only sets a title when it
	 * is 5.
	 */
	public int currency = -1;
	/**
	 * Passed unchanged to getPaymentMethods together with currency and simCountry.
	 */
	private int method = -1;

	private Handler mHandler;

	/**
	 * Upper-cased SIM country, or null when Zong is unsupported or no country is reported;
	 * initZong then falls back to "US".
	 */
	private String simCountry;

	/**
	 * Set when an option is dispatched and cleared by optionReset or by going back to the method
	 * list; while true, further option taps are ignored.
	 */
	public boolean didAction;

	/**
	 * Open checkout dialog, kept so PayPalWebViewClient can dismiss it once the success or cancel
	 * URL loads.
	 */
	private DialogWebView ppDialog;

	/**
	 * Method code of the last express checkout; selects the dialog's spinner text in MyHandler.
	 */
	private int methodCode;

	/**
	 * Amount of the purchase in progress: the option amount for express checkout, or the chosen
	 * Zong price point.
	 */
	private float amount;

	private int backBtnHeight;

	/**
	 * Methods kept by setPayments after filtering, in server order; getMethod searches it by code.
	 */
	public ArrayList<PaymentMethodData> availablePaymentMethods = new ArrayList<PaymentMethodData>();
	/**
	 * True only when the SDK version is above 4, the device has telephony and the game settings
	 * enable Zong.
	 */
	private boolean isZongSupported;

	/**
	 * Makes sure the method list is requested only on the first onResume of this instance.
	 */
	private boolean listLoaded;

	/**
	 * Set when an in-app purchase request is sent, so the next onResume clears the pending option.
	 */
	private boolean googleInappRequestSent = false;

	/**
	 * Request built for the current Zong option; onActivityResult reads its price points and
	 * transaction reference.
	 */
	ZongPaymentRequest zongPaymentRequest;

	TextView emptyListText;

	/**
	 * When set, optionReset, paymentCanceled and onPause reset its BuyChipBtn label or background.
	 */
	View lastItemSelected;

	@Override
	protected void initContentView() {
		setContentView(R.layout.payment_method_layout);
	}

	@Override
	protected void initLayout() {
		ImageView mainBg = (ImageView) findViewById(R.id.MainBg);
		mainBg.setImageBitmap(AppManager.getInstance().getBackgroundBitmap());
		// The back button must be measured before scale, because renderTitle derives the title
		// sizes from backBtnHeight.
		renderBackBtn();
		gridView = (PaymentMethodGridView) findViewById(R.id.PaymentGridView);
		scale();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		currency = getIntent().getIntExtra(HASH_KEY_CURRENCY, 5);
		method = getIntent().getIntExtra(HASH_KEY_METHOD, -1);
		super.onCreate(savedInstanceState);

		DataStoredManager myDb = AppManager.getInstance().getDB();
		GameSettingsGenData gsData = myDb.getGameSettingsData();

		// Build.VERSION.SDK is a string, so it is parsed before the comparison.
		isZongSupported = (Integer.parseInt(Build.VERSION.SDK) > 4) && myDb.getDeviceSupportTelephony();
		if (isZongSupported) {
			String isoCountry = ZongPhoneManager.getInstance().getPhoneState(this).getSimIsoCountry();
			// Some devices report no SIM country; simCountry then stays null.
			if (isoCountry != null) {
				simCountry = isoCountry.toUpperCase();
			}
			MyLog.printLog(this, "simCountry = " + isoCountry);
		}
		// The telephony check is narrowed by the server setting; missing game settings turn Zong
		// off.
		isZongSupported = (isZongSupported && gsData != null) ? gsData.zongActive : false;

		mHandler = new MyHandler();
	}

	private void renderBackBtn() {
		BackButton backbtnTop = (BackButton) findViewById(R.id.BackBtnTop);
		backbtnTop.setButton();
		backBtnHeight = (int) backbtnTop.height;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.printLog(this, "PaymentMethodsListActivity - ", "ON RESUME !!!!");

		// Later resumes, for example after the browser or a payment activity returns, keep the
		// list already shown.
		if (!listLoaded) {
			reloadList();
			listLoaded = true;
		}

		// Returning from an in-app purchase request re-enables the options whatever the result
		// was.
		if (googleInappRequestSent) {
			optionReset();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void dispose() {
		if (scaledTitleImageDiamond != null) {
			((BitmapDrawable) scaledTitleImageDiamond).getBitmap().recycle();
		}
		if (scaledTitleImageDiamond != null) {
			((BitmapDrawable) scaledTitleImageDiamond).getBitmap().recycle();
		}

		gridView.dispose();
		super.dispose();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MyLog.printLog(this, "PaymentMethodsListActivity - ", "ON PAUSE !!!!");
		// Removes the highlight of the tapped option so it is not shown when the screen comes
		// back.
		if (lastItemSelected != null) {
			lastItemSelected.setBackgroundColor(0);
		}
	}

	private void reloadList() {
		// Clearing the list and notifying the adapter first keeps stale methods off screen until
		// the LIST_PAYMENT_METHODS reply arrives.
		if (availablePaymentMethods != null) {
			availablePaymentMethods.clear();
			if (gridView != null) {
				gridView.methodsItemAdapter.notifyDataSetChanged();
			}
		}

		AppManager.getInstance().getApi().getPaymentMethods(currency, method, simCountry);
	}

	/**
	 * Starts the purchase of the option at index optionId of the method's optionsVec. A null
	 * method, a missing vector or an index past the end does nothing, and so does any tap while
	 * didAction is set. For example, optionId 2 with three options picks the third option and
	 * dispatches on its code.
	 */
	public void doActionsOptions(int optionId, PaymentMethodData pmd) {
		Vector<PaymentOptionData> options = null;
		if (pmd != null) {
			options = pmd.optionsVec;
		}

		if (options != null && optionId < options.size()) {
			if (!didAction) {
				didAction = true;
				PaymentOptionData pod = options.get(optionId);
				switch (pod.code) {
				// Codes 1 and 2 both go through express checkout; the stored methodCode later
				// tells them apart.
				case 1:
					doPaypalOption(pmd, pod);
					break;
				case 2:
					doPaypalOption(pmd, pod);
					break;
				case 3:
					doZongOption(pmd, pod);
					break;
				case 4:
					doGoogleOption(pmd, pod);
					break;
				case 7:
					doBilltoMobileOption(pmd, pod);
					break;
				// Any other option code is treated as a link and opened in the browser.
				default:
					openPaymentUri(pod);
					break;
				}
				// Sent for every dispatched option with "0" as the reference; a successful Zong
				// payment sends a second request with its own transaction reference.
				AppManager.getInstance().getApi().PurchaseRequest(pod.code, currency, pod.amount, "0");
			}
		}
	}

	/**
	 * Takes a method code, as setPayments passes it, shows that method's options and switches the
	 * grid to options mode. An unknown code still switches the mode.
	 */
	public void doActionMethods(int methodPos) {
		int methodCode = methodPos;
		switch (methodCode) {
		case 1:
			doPaypalMethod();
			break;
		case 2:
			getCreditCardClearanceMethod();
			break;
		case 3:
			doZongMethod();
			break;
		case 4:
			doGoogleMethod(false);
			break;
		case 7:
			doBilltoMobileMethod();
			break;
		}
		gridView.setOptionsAdapterForGrid(PaymentMethodGridView.ScreenActions.OPTIONS);
	}

	private void doGoogleMethod(boolean fromCredit) {
		PaymentMethodData data = getMethod(4);
		// From the credit card path the options of method 4 are shown under the translated credit
		// title instead of the method's own title.
		if (fromCredit) {
			setOptionsTitle(AppManager.getInstance().getDB().getTranslation("CREDIT_PAY"));
		} else {
			setOptionsTitle(data.title);
		}
		gridView.setItemAdapterOptions(data);
	}

	private void doPaypalMethod() {
		PaymentMethodData data = getMethod(1);
		setOptionsTitle(data.title);
		gridView.setItemAdapterOptions(data);
	}

	private void doZongMethod() {
		PaymentMethodData data = getMethod(3);
		setOptionsTitle(data.title);
		gridView.setItemAdapterOptions(data);
	}

	private void doCreditMethod() {
		PaymentMethodData data = getMethod(2);
		setOptionsTitle(data.title);
		gridView.setItemAdapterOptions(data);
	}

	private void doBilltoMobileMethod() {
		PaymentMethodData data = getMethod(7);
		setOptionsTitle(data.title);
		gridView.setItemAdapterOptions(data);
	}

	/**
	 * Clearance method 4 shows the in-app billing options when billing support is non-zero; any
	 * other value, or no support, shows the options of method 2.
	 */
	private void getCreditCardClearanceMethod() {
		GameSettingsGenData gameSettings = AppManager.getInstance().getDB().getGameSettingsData();
		switch (gameSettings.creditCardClearanceMethod) {
		case 4:
			if (AppManager.getInstance().getApi().getInAppBillingSupport(PaymentMethodsActivity.this) != 0) {
				doGoogleMethod(true);
				break;
			}
			// Falls back to the credit card method when in-app billing is unavailable
		default:
			doCreditMethod();
			break;
		}
	}

	/**
	 * Linear search that returns the first method with the given code, or null when none matches.
	 */
	public PaymentMethodData getMethod(int methodCode) {
		for (PaymentMethodData paymentMethodData : availablePaymentMethods) {
			if (paymentMethodData.code == methodCode) {
				return paymentMethodData;
			}
		}
		return null;
	}

	private void doGoogleOption(PaymentMethodData pmd, PaymentOptionData pod) {
		int res = AppManager.getInstance().getApi().getInAppBillingSupport(this);

		// Support result 2 asks the user to update the store app; result 1 sends the purchase
		// request; any other result sends nothing.
		if (res == 2) {
			popUpMarketVersionNeedUpdate();
		} else if (res == 1) {
			MyLog.printLog(this, "requestPurchase productId=" + pod.productId);
			googleInappRequestSent = true;
			AppManager.getInstance().getApi().inAppPurchaseRequest(this, pod.productId + "", null);
		}

	}

	private void doPaypalOption(PaymentMethodData pmd, PaymentOptionData pod) {
		openPayPalExpressCheckout(pmd, pod);
	}

	/**
	 * The server reply comes back as BILL_TO_MOBILE and opens the checkout web dialog in
	 * MyHandler.
	 */
	private void doBilltoMobileOption(PaymentMethodData pmd, PaymentOptionData pod) {
		AppManager.getInstance().getApi()
				.billtoMobileSetCheckout(currency, simCountry, pod.productId, pmd.custom, AppManager.getInstance().getDB().getMyPhoneNumber());
	}

	private void doZongOption(PaymentMethodData pmd, PaymentOptionData pod) {
		// initZong never returns null as written, so the price point is always added.
		zongPaymentRequest = initZong(mActivity.getPackageName(), pmd.baseUrl, pmd.recipient);
		if (zongPaymentRequest != null) {
			// The option URI arrives URL-encoded and is decoded before it is used as the price
			// point entry.
			zongPaymentRequest.addPricePoint(URLDecoder.decode(pod.uri), pod.amount, pod.quantity, pod.description, pod.text);
			// The transaction reference is the method's custom value, "|" and the current time in
			// milliseconds, so repeated purchases get different references.
			openZongApp(zongPaymentRequest, pmd.custom + "|" + System.currentTimeMillis());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean didProcessKey = false;
		// Back is routed to onBackKey instead of super.onKeyDown, so the default back handling
		// does not run here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onBackKey();
		} else {
			didProcessKey = super.onKeyDown(keyCode, event);
		}
		return didProcessKey;
	}

	@Override
	protected void setBackScreenButton() {
		Button b = (Button) findViewById(R.id.BackBtnTop);
		if (b != null) {
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBackKey();
				}
			});
		}
	}

	/**
	 * In options mode with more than one method, back returns to the method grid and re-enables
	 * option taps. With one method there is nothing to return to, so the case falls through and
	 * the screen closes.
	 */
	private void onBackKey() {
		switch (gridView.screenMode) {
		case OPTIONS:
			if (availablePaymentMethods.size() > 1) {
				gridView.setMethodAdapterForGrid();
				didAction = false;
				setMethodsTitle();
				break;
			}
			// With a single method there is no list to return to, so the screen closes
		case PAYMENT_METHODS:
			finish();
			break;
		}
	}

	/**
	 * Shows the success popup before the link opens; posting to the handler starts the browser
	 * after this call returns, and optionReset clears didAction.
	 */
	private void openPaymentUri(final PaymentOptionData pod) {
		paymentSucceeded(null);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				String url = pod.uri;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
			}
		});
		optionReset();
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {

		EnumWrapperGen ew = obj.getEWrapper();

		// Only general data types (wrapper type 0) are handled here; all others go to the
		// superclass.
		if (ew.getType() == 0) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			switch (genType) {
			// Stops further server messages to this screen, then finishes on the handler with
			// result 1712.
			case ACCOUNT_INFO:
				AppManager.getInstance().getApi().unSubscribeListener(this);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						setResult(1712);
						finish();
					}
				});
				return false;
			case INIT:
				InitData initData = (InitData) obj;
				// Any login code other than 1 posts message 3, which asks for the method list
				// again.
				if (initData.loginCode != 1) {
					mHandler.sendEmptyMessage(3);
				}
				return true;
			// Each reply is forwarded with its object to MyHandler, so UI changes run on the
			// handler's thread.
			case LIST_PAYMENT_METHODS:
				Message.obtain(mHandler, 2, obj).sendToTarget();
				return true;

			case SET_EXPRESS_CHECKOUT:
				Message.obtain(mHandler, MSG_PAYPAL_START_DIALOG, obj).sendToTarget();
				return true;

			case INAPP_INTERNAL_PAYMENT_MSG:
				Message.obtain(mHandler, MSG_INTERNAL_INAPP, obj).sendToTarget();
				return true;

			case BILL_TO_MOBILE:
				Message.obtain(mHandler, MSG_BILL_TO_MOBILE, obj).sendToTarget();
				return true;
			}
		}
		return super.dataObjectReceiver(obj);
	}

	private void setPayments(DataObjectList list) {
		// A null or empty reply clears the grid adapter and shows no popup.
		if (list == null || list.getList().length == 0) {
			gridView.setAdapter(null);
		} else {
			title.setVisibility(View.VISIBLE);
			PaymentMethodData[] methods = (PaymentMethodData[]) list.getList();
			availablePaymentMethods.clear();
			if (methods != null) {
				for (PaymentMethodData pmd : methods) {
					// Methods without options are dropped, and Zong (code 3) is kept only when
					// isZongSupported.
					if (pmd.options.length != 0 && (pmd.code != 3 || isZongSupported)) {
						// In-app billing (code 4) is kept only when billing support is non-zero.
						if (pmd.code != 4 || AppManager.getInstance().getApi().getInAppBillingSupport(this) != 0) {
							// Options are copied into a Vector because doActionsOptions reads them
							// by index from optionsVec.
							pmd.optionsVec = new Vector<PaymentOptionData>();
							for (int i = 0; i < pmd.options.length; i++) {
								pmd.optionsVec.add((PaymentOptionData) pmd.options[i]);
							}
							availablePaymentMethods.add(pmd);
						}
					}
				}
			}

			// For example, if codes 1, 3 and 4 arrive with Zong unsupported and billing support 0,
			// only code 1 remains and its options open directly.
			if (availablePaymentMethods.size() > 1) {
				gridView.setMethodAdapterForGrid();
			} else if (availablePaymentMethods.size() > 0) {
				doActionMethods(availablePaymentMethods.get(0).code);
			} else {
				title.setVisibility(View.GONE);

				DataStoredManager myDb = AppManager.getInstance().getDB();
				ButtonData button = new ButtonData(ButtonGenData.ButtonActions.CloseScreen, 1, myDb.getTranslation("BUTTON_EXIT"));

				PopUpGenData popUpGenData = new PopUpGenData();
				popUpGenData.message = myDb.getTranslation("NO_PAYMENTS");
				popUpGenData.setButtons(button, null);
				showPopUp(popUpGenData);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// optionReset runs first so the option is re-enabled whatever the Zong result.
		case ZONG_RESOULT_ID:
			optionReset();

			switch (resultCode) {
			case RESULT_OK:
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The selected index is looked up in the price points of zongPaymentRequest to
					// get the charged amount.
					int pricePointSelected = extras.getInt("com.zong.intent.SelectPricePointIndex");
					amount = ((ZongPricePointsElement) zongPaymentRequest.getPricepointsList().get(pricePointSelected)).getAmount();
					MyLog.printLog(this, "Zong amount = " + amount);
					// Reports the Zong purchase with code 3 and the transaction reference set in
					// openZongApp.
					AppManager.getInstance().getApi().PurchaseRequest(3, currency, amount, zongPaymentRequest.getTransactionRef());

					String message = "Zong ok extras.size() = " + extras.size();
					paymentSucceeded(message);
				}
				break;
			// A cancel only restores the buy label; any other result code does nothing more.
			case RESULT_CANCELED:
				paymentCanceled();
				break;
			}

			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The message is only logged; the popup always shows the translated success text.
	 */
	private void paymentSucceeded(String message) {
		MyLog.printLog(this, "paymentSucceeded = " + message);
		optionReset();

		DataStoredManager myDb = AppManager.getInstance().getDB();

		PopUpGenData popUpGenData = new PopUpGenData();
		popUpGenData.type = 1;
		popUpGenData.message = myDb.getTranslation("BUY_SUCCESS_MESSAGE");
		// Pressing OK closes the whole payment screen.
		popUpGenData.setButtons(new ButtonData(new Action(false) {
			@Override
			protected boolean runAction() {
				finish();
				return false;
			}
		}, myDb.getTranslation("BUTTON_OK"), null), null);
		showPopUp(popUpGenData);

	}

	private void paymentCanceled() {
		if (lastItemSelected != null) {
			TextView btn = (TextView) lastItemSelected.findViewById(R.id.BuyChipBtn);
			btn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_BUY"));
		}
	}

	/**
	 * Single point that re-enables purchases: restores the buy label, clears the highlight and
	 * both request flags.
	 */
	private void optionReset() {
		if (lastItemSelected != null) {
			TextView btn = (TextView) lastItemSelected.findViewById(R.id.BuyChipBtn);
			btn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_BUY"));
			lastItemSelected.setBackgroundColor(0);
		}
		didAction = false;
		googleInappRequestSent = false;
	}

	/**
	 * The checkout reply arrives later as SET_EXPRESS_CHECKOUT; amount and methodCode are kept for
	 * the dialog and the final payPalDoExpressCheckout call.
	 */
	private void openPayPalExpressCheckout(PaymentMethodData pmd, PaymentOptionData pod) {
		AppManager.getInstance().getApi().payPalSetExpressCheckout(pmd.code, pod.amount, pmd.custom, pod.description);
		amount = pod.amount;
		methodCode = pmd.code;
	}

	/**
	 * Builds a payment request from the method's base URL and recipient, the account id and this
	 * app's package name. Language and currency are fixed to "en" and "USD".
	 */
	private ZongPaymentRequest initZong(String appKey, String baseUrl, String customerKey) {
		PhoneState phoneState = ZongPhoneManager.getInstance().getPhoneState(this);
		ZongPaymentRequest zongPaymentRequest = new ZongPaymentRequest();
		zongPaymentRequest.setDebugMode(false);
		zongPaymentRequest.setSimulationMode(isZongSimulation);
		zongPaymentRequest.setAppName(appKey);
		zongPaymentRequest.setCustomerKey(customerKey);
		zongPaymentRequest.setUrl(baseUrl);
		zongPaymentRequest.setUserId(AppManager.getInstance().getDB().getAccountId());
		zongPaymentRequest.setLang("en");
		zongPaymentRequest.setCurrency("USD");
		// Outside simulation mode the mobile operator comes from the SIM.
		zongPaymentRequest.setMno(zongPaymentRequest.getSimulationMode() ? null : phoneState.getSimOp());
		if (simCountry != null) {
			zongPaymentRequest.setCountry(simCountry);
		} else {
			zongPaymentRequest.setCountry("US");
		}
		if (zongPaymentRequest.getSimulationMode()) {
			zongPaymentRequest.setPhoneNumber("+15555550222");
		} else {
			// If reading the phone number throws, the exception is logged and the number is left
			// null.
			String phone = null;
			try {
				phone = phoneState.getMsisdn(simCountry);
			} catch (Exception e) {
				MyLog.printException(this, e);
			}
			zongPaymentRequest.setPhoneNumber(phone);
		}
		return zongPaymentRequest;
	}

	public void openZongApp(ZongPaymentRequest zongPaymentRequest, String transactionId) {
		zongPaymentRequest.setTransactionRef(transactionId);
		// For example, the package "com.example.app" gives the action
		// "com.zong.mobile.PAYMENT.com.example.app"; the result returns to onActivityResult.
		Intent i = new Intent(INTENT_KEY + "." + mActivity.getPackageName());
		i.putExtra("com.zong.intent.Request", zongPaymentRequest);
		startActivityForResult(i, ZONG_RESOULT_ID);
	}

	private void popUpMarketVersionNeedUpdate() {
		// The help URL comes from a string resource with its locale placeholders filled in.
		final String marketUpdateHelpUrl = replaceLanguageAndRegion(getString(R.string.market_update_help_url));

		DataStoredManager myDb = AppManager.getInstance().getDB();

		PopUpGenData popUpGenData = new PopUpGenData();

		popUpGenData.setText("Market version problem", null, "In order to use Google In-App Billing," + " you need to update your Market application to the latest version" + "to update press \"Learn more\" ," + " Or \"Close\" to return.");

		// "Close" only dismisses the popup; "Learn more" opens the help URL in the browser.
		popUpGenData.setButtons(new ButtonData(new Action(false) {
			@Override
			protected boolean runAction() {
				return false;
			}
		}, myDb.getTranslation("BUTTON_CLOSE"), null), new ButtonData(new Action(false) {
			@Override
			protected boolean runAction() {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUpdateHelpUrl));
				startActivity(i);
				return false;
			}
		}, "Learn more" , null));
		showPopUp(popUpGenData);

		// Re-enables the options, because no purchase was sent.
		optionReset();
	}

	private String replaceLanguageAndRegion(String str) {
		// Replaces every occurrence of each placeholder; for example, locale en_US turns
		// "/%lang%/%region%/" into "/en/us/". Strings without placeholders are returned unchanged.
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale loc = Locale.getDefault();
			str = str.replace("%lang%", loc.getLanguage().toLowerCase());
			str = str.replace("%region%", loc.getCountry().toLowerCase());
		}
		return str;
	}

	public void scale() {
		BmpResourceManager bmpRM = BmpResourceManager.getInstance();
		screenHeight = bmpRM.getScreenHeight();
		screenWidth = bmpRM.getScreenWidth();
		// The grid is laid out first because renderTitle sizes the title to gridView.gridWidth.
		gridView.renderGridView();
		renderTitle();
	}

	private void renderTitle() {
		title = (EnhancedTextView) findViewById(com.facebook.android.R.id.Title);
		// The title stays invisible until setPayments finds methods to show.
		title.setVisibility(View.INVISIBLE);
		// Sizes derive from the back button: a height of 80 gives text 40, icon 48 and a title
		// height of round(52.8) = 53.
		titleTextSize = (int) (backBtnHeight * 0.5);
		titleIconSize = (int) (titleTextSize * 1.2);
		setMethodsTitle();
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(gridView.gridWidth, Math.round(titleIconSize * 1.1f));
		titleParams.addRule(RelativeLayout.ABOVE, R.id.PaymentGridView);
		titleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.PaymentGridView);
		title.setLayoutParams(titleParams);
		title.setTextAndImageSize(titleTextSize);
	}

	private void setMethodsTitle() {
		// Other currencies leave the title text and image as they were.
		if (currency == 5) {
			title.text.setText(AppManager.getInstance().getDB().getTranslation("BUY_COINS_TITLE"));
			// The coin bitmap is loaded once and reused on later calls.
			if (titleImageGold == null) {
				titleImageGold = BmpResourceManager.getInstance().getResBitmap("coin_small", false);
			}
			title.setImage(new BitmapDrawable(titleImageGold), 0);
		}
	}

	/**
	 * Shows the translated prefix and the method title, and removes the icon.
	 */
	private void setOptionsTitle(String title) {
		this.title.text.setText(AppManager.getInstance().getDB().getTranslation("BUY_WITH") + " " + title);
		this.title.setImage(null, 0);
	}

	/**
	 * Receives the replies forwarded from dataObjectReceiver, so every UI change here runs on the
	 * thread that created it in onCreate.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				setPayments((DataObjectList) msg.obj);
				break;

			case MSG_INTERNAL_INAPP:
				InAppInternalPaymentData pd = (InAppInternalPaymentData) msg.obj;
				// Message type 2 shows a failure popup; every type then re-enables the options.
				switch (pd.msgType) {
				case 2:
					showPopUp(null, null, "Your purchase attempt failed. Please try again later.");
					break;
				}
				optionReset();
				break;
			case MSG_BILL_TO_MOBILE:
				BilltoMobileSetCheckoutData btmc = (BilltoMobileSetCheckoutData) msg.obj;
				DialogWebView helpDialogWebView = new DialogWebView(mActivity, btmc.startUrl, AppManager.getInstance().getDB().getTranslation("MOBILE_PAYMENT"), null);
				// The client closes the dialog once a link containing backUrl is requested.
				helpDialogWebView.setWebViewClient(new BilltoMobileWebViewClient(helpDialogWebView, btmc.backUrl));
				helpDialogWebView.show();
				break;
			case MSG_PAYPAL_START_DIALOG:
				PayPalSetEcData ppData = (PayPalSetEcData) msg.obj;
				if (ppData != null) {
					String spinnerText;
					// Spinner text is "PayPal" for method code 1 and "Credit" for any other.
					if (methodCode == 1) {
						spinnerText = "PayPal";
					} else {
						spinnerText = "Credit";
					}
					ppDialog = new DialogWebView(mActivity, ppData.uri, spinnerText, new PayPalWebViewClient(ppData.successUrl, ppData.cancelUrl));
					ppDialog.show();
				}
				break;
			case 3:
				reloadList();
				break;
			}
		}
	}

	/**
	 * Watches page loads in the checkout dialog; the first page whose URL starts with the success
	 * or cancel URL closes the dialog.
	 */
	private class PayPalWebViewClient extends WebViewClient {

		private String successUrl;
		private String cancelUrl;
		public PayPalWebViewClient(String successUrl, String cancelUrl) {
			this.successUrl = successUrl;
			this.cancelUrl = cancelUrl;
		}

		@Override
		public void onPageStarted(WebView webview, String url, Bitmap favicon) {
			// Runs on every page start, so the options are re-enabled as soon as the dialog begins
			// loading.
			optionReset();
			// Matching is by prefix, so query parameters added to the return URLs still match.
			boolean succes = url.startsWith(successUrl);
			if (!succes && !url.startsWith(cancelUrl)) {
				super.onPageStarted(webview, url, favicon);
				return;
			}

			String action = "PayPal action=" + (succes ? "Success" : "Cancel");
			MyLog.printLog(this, action);
			if (ppDialog != null) {
				ppDialog.dismiss();
				ppDialog = null;
			}
			// Only success completes the payment with the stored amount; cancel just closes the
			// dialog.
			if (succes) {
				AppManager.getInstance().getApi().payPalDoExpressCheckout(amount);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (ppDialog != null) {
				// Each navigation swaps the spinner text between "PayPal" and "Credit".
				String spinnerText = (ppDialog.getmSpinnerText() == "PayPal") ? "Credit" : "PayPal";
				ppDialog.setSpinnerText(true, spinnerText);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	/**
	 * Closes the bill-to-mobile dialog when the page requests a link that contains the back URL.
	 */
	private class BilltoMobileWebViewClient extends WebViewClient {

		private String closeLinkUrl;
		private DialogWebView helpDialogWebView;

		public BilltoMobileWebViewClient(DialogWebView helpDialogWebView, String closeLinkUrl) {
			this.helpDialogWebView = helpDialogWebView;
			this.closeLinkUrl = closeLinkUrl;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			MyLog.printLog(this, "*******Help web page*******\n Requested page=" + url);

			if (helpDialogWebView != null) {
				// The URL and closeLinkUrl are both lower-cased before the check.
				if (url.toLowerCase().contains(closeLinkUrl.toLowerCase())) {
					// Goes back and clears history and cache before dismissing; nulling the dialog
					// makes later requests skip the check.
					view.goBack();
					view.clearHistory();
					view.clearCache(true);
					helpDialogWebView.dismiss();
					helpDialogWebView = null;
				}
			}
			// Returning false lets the WebView load every URL itself, the close link included.
			return false;
		}
	}

}
