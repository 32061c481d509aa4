package com.telletia.infra.protocol;

import android.app.Activity;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.application.IAppSettings;
import com.telletia.infra.conn.IStringProtocolListener;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.conn.StringProtocolBundle;
import com.telletia.infra.conn.StringProtocolConnector;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.facebook.FBConnect;
import com.telletia.infra.facebook.SessionEvents;
import com.telletia.infra.inapp.BillingService;
import com.telletia.infra.inapp.DragonInAppHandler;
import com.telletia.infra.inapp.ResponseHandler;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen.DataTypes;
import com.telletia.infra.protocol.dataobjects.AccountBalanceUpdateData;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AvatarData;
import com.telletia.infra.protocol.dataobjects.BilltoMobileSetCheckoutData;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.ConversationData;
import com.telletia.infra.protocol.dataobjects.ConversationMessageData;
import com.telletia.infra.protocol.dataobjects.ConversationMessagesObjectList;
import com.telletia.infra.protocol.dataobjects.ConversationsObjectList;
import com.telletia.infra.protocol.dataobjects.CountryData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.DeleteConversationData;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.GoodsCategoryData;
import com.telletia.infra.protocol.dataobjects.GoogleInAppVerifyData;
import com.telletia.infra.protocol.dataobjects.InAppInternalPaymentData;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.protocol.dataobjects.InternalInfoData;
import com.telletia.infra.protocol.dataobjects.LanguageChangedData;
import com.telletia.infra.protocol.dataobjects.LanguageData;
import com.telletia.infra.protocol.dataobjects.LanguageListData;
import com.telletia.infra.protocol.dataobjects.LanguageTranslationData;
import com.telletia.infra.protocol.dataobjects.MoveToMainMenu;
import com.telletia.infra.protocol.dataobjects.PayPalSetEcData;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;
import com.telletia.infra.protocol.dataobjects.ProcessOptionData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData.ErrorCodes;
import com.telletia.infra.protocol.dataobjects.ServerInfoData;
import com.telletia.infra.protocol.dataobjects.ServerNotifyData;
import com.telletia.infra.protocol.dataobjects.ServerSavedData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.Protector;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public abstract class ApplicationGenAPI implements IStringProtocolListener, Runnable, IProtocolListenerable{
	
    /**
     * Values sent as the ImageType field by the two public setPlayerAvatar variants.
     */
    public static final int IMAGE_TYPE_AVATAR = 0;
    public static final int IMAGE_TYPE_FACEBOOK = 1;
	
	/**
	 * Sentinel meaning that no protocol problem is pending; any other value of
	 * protocolProblemPosted is the posted error code, and while one is set sendBundleMessage sends
	 * nothing and listenerStartRequest notifies nothing.
	 */
	protected static final int NO_PROBLEM_POST = Integer.MIN_VALUE;
	/**
	 * 180000 ms (three minutes) between keep-alive pings; every send made with resetPinger set
	 * pushes the next ping back by this amount.
	 */
	private static final int PINGING_DELAY = 180000;
	/**
	 * 600000 ms (ten minutes) of no counted sends after which run posts problem code 5 and closes
	 * the connection.
	 */
	public static final int CLOSE_CONNECTION_TIME = 600000;
    /**
     * Marks lastMessageSendTime and startRequestTime as unset; because it is a large negative
     * number, the idle comparison in run treats a NO_TIME lastMessageSendTime as long expired.
     */
    private static final int NO_TIME = Integer.MIN_VALUE;
	/**
	 * Limits three things: connection attempts inside one InitProcess run, the number of
	 * InitProcess runs executeInit allows before posting a problem, and how often lastRequest may
	 * be retried after a ReLogin, Redirect or ValidateFacebook error.
	 */
	private static final int MAX_ATTEMPTS = 3;
    
	/**
	 * Preference key for the last server, stored by saveConnectionData as "millis|address|port"
	 * and read back once by init.
	 */
	protected static final String KEY_SAVED_SERVER_ADDRESS = "Server Adress";
	/**
	 * 300000 ms: a saved server older than five minutes is ignored by init.
	 */
	private static final int SAVED_CONNECTION_VALIDATION_TIME = 300000;

	/**
	 * A synchronic request still waiting in expectedTable more than 15000 ms after its send time
	 * makes run post RESEND_TEXT; it is not final, so other code can change the limit.
	 */
	public static int MAX_REQUEST_TIME = 15000;
	
	/**
	 * changeConnectorAddressAndPort compares against the same literal: when passed as the address
	 * it keeps the current host as long as the port stays the same.
	 */
	public static final String IGNORE_ADDRESS = "Ignore Address";
	
	public static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Maps each wire type or list name to its EnumWrapperGen; getEnumWrapper returns null for any
	 * other string, which parseMessage turns into a ProtocolException. The same table also
	 * supplies wrappers for DataObjects built locally, such as InitData, InternalMoveMainMenu and
	 * InternalInAppMsg.
	 */
	private static final HashMap<String, EnumWrapperGen> DataTypesHash = new HashMap<String, EnumWrapperGen>();
	/**
	 * Dragon messages
	 */
	static{
		DataTypesHash.put("InternalInfoData", new EnumWrapperGen(EnumWrapperGen.DataTypes.INTERNAL_INFO_DATA));
		DataTypesHash.put("InitData", new EnumWrapperGen(EnumWrapperGen.DataTypes.INIT));
		DataTypesHash.put("ServerPopup", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_POPUP));
		DataTypesHash.put("ServerError", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_ERROR));
		DataTypesHash.put("ServerSavedData", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_SAVED_DATA));
		DataTypesHash.put("LoginInfo", new EnumWrapperGen(EnumWrapperGen.DataTypes.LOGIN_INFO));
		DataTypesHash.put("EndProcess", new EnumWrapperGen(EnumWrapperGen.DataTypes.END_PROCESS));
		DataTypesHash.put("Pong", new EnumWrapperGen(EnumWrapperGen.DataTypes.PONG));
		DataTypesHash.put("ServerNotify", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_NOTIFY));
		DataTypesHash.put("ServerId", new EnumWrapperGen(EnumWrapperGen.DataTypes.SERVER_ID));
		DataTypesHash.put("FbApiConnect", new EnumWrapperGen(EnumWrapperGen.DataTypes.FB_API_CONNECT));
		DataTypesHash.put("InternalMoveMainMenu", new EnumWrapperGen(EnumWrapperGen.DataTypes.INTERNAL_MOVE_MAIN_MENU));

		// Generic list envelope: parseData reads its "~Name" field and looks that name up here
		// again to find the concrete LIST_* type.
		DataTypesHash.put("List", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST));
		
		// List names double as the expected-response key in getList, so a request for "Avatars" is
		// tracked as LIST_AVATARS.
		DataTypesHash.put("SupportedCultures", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_LANGUAGES));
		DataTypesHash.put("Countries", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_COUNTRIES));
		DataTypesHash.put("PaymentMethods", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_PAYMENT_METHODS));
		DataTypesHash.put("Avatars", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_AVATARS));
		DataTypesHash.put("ProcessOptions", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS));
		DataTypesHash.put("VirtualGoods", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_VIRTUAL_GOODS));
		DataTypesHash.put("GameDownloads", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_GAME_DOWNLOADS));
		DataTypesHash.put("Servers", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_SERVERS));
		DataTypesHash.put("Conversations", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_CONVERSATIONS));
		DataTypesHash.put("ConversationMessages", new EnumWrapperGen(EnumWrapperGen.DataTypes.LIST_CONVERSATION_MESSAGES));
		
		DataTypesHash.put("AccountInfo", new EnumWrapperGen(EnumWrapperGen.DataTypes.ACCOUNT_INFO));
		DataTypesHash.put("AccountBalanceUpdate", new EnumWrapperGen(EnumWrapperGen.DataTypes.ACCOUNT_BALANCE_UPDATE));
		DataTypesHash.put("GameSettings", new EnumWrapperGen(EnumWrapperGen.DataTypes.GAME_SETTINGS));
		DataTypesHash.put("LanguageTranslation", new EnumWrapperGen(EnumWrapperGen.DataTypes.LANGUAGE_TRANSLATION));
		DataTypesHash.put("Avatar", new EnumWrapperGen(EnumWrapperGen.DataTypes.AVATAR));
		DataTypesHash.put("Country", new EnumWrapperGen(EnumWrapperGen.DataTypes.COUNTRY));
		DataTypesHash.put("Button", new EnumWrapperGen(EnumWrapperGen.DataTypes.BUTTON));
		DataTypesHash.put("SupportedLanguages", new EnumWrapperGen(EnumWrapperGen.DataTypes.SUPPORTED_LANGUAGES));
		DataTypesHash.put("MailMessage", new EnumWrapperGen(EnumWrapperGen.DataTypes.MAIL_MESSAGE));
		DataTypesHash.put("EmailSent", new EnumWrapperGen(EnumWrapperGen.DataTypes.EMAIL_SENT));
		DataTypesHash.put("NewConversationMessage", new EnumWrapperGen(EnumWrapperGen.DataTypes.NEW_CONVERSATION_MESSAGE));
		DataTypesHash.put("DeleteConversation", new EnumWrapperGen(EnumWrapperGen.DataTypes.DELETE_CONVERSATION));
		DataTypesHash.put("ChangeCulture", new EnumWrapperGen(EnumWrapperGen.DataTypes.CHANGE_LANGUAGE));
		DataTypesHash.put("PayPalSetExpressCheckout", new EnumWrapperGen(EnumWrapperGen.DataTypes.SET_EXPRESS_CHECKOUT));
		DataTypesHash.put("DoInAppGoogleBilling", new EnumWrapperGen(EnumWrapperGen.DataTypes.GOOGLE_VERIFIED_TRANSACTION));
		
		// Keys used only to tag DataObjects created inside this class, not parsed from server
		// "~Type" values in the shown code.
		DataTypesHash.put("InternalInAppMsg", new EnumWrapperGen(EnumWrapperGen.DataTypes.INAPP_INTERNAL_PAYMENT_MSG));
		DataTypesHash.put("BilltoMobileSetCheckout", new EnumWrapperGen(EnumWrapperGen.DataTypes.BILL_TO_MOBILE));
		DataTypesHash.put("ActiveLanguage", new EnumWrapperGen(EnumWrapperGen.DataTypes.ACTIVE_LANGUAGE));		

	}
	
	/**
	 * process flags
	 *
	 */
	private class InitProcess extends com.telletia.infra.logic.Process{
		/**
		 * Bit flags that run passes to waitFor after each request and that wakeUp sets when the
		 * matching response is parsed; FLAG_INIT_LOGIN_FB is woken from
		 * LoginRequestListener.onAuthSucceed rather than by a server response.
		 */
		public static final int FLAG_INIT_GAME_SETTINGS = 1 << 0;
		public static final int FLAG_INIT_LOGIN_INFO = 1 << 1;
		public static final int FLAG_INIT_GOODS = 1 << 2;
		public static final int FLAG_INIT_LOGIN_FB = 1 << 3;
		
		/**
		 * Woken for any response that does not map to one of the specific flags, for a null
		 * wrapper after a parse failure and for every send in offline mode; run waits on it only
		 * right after opening a connection.
		 */
		public static final int FLAG_ANY_DATA = 1 << 30;
		
        /**
         * isProcess makes run send END_PROCESS to the listener after login; loginCode is forwarded
         * to every login call and to the final InitData.
         */
        boolean isProcess;
		int loginCode;
		/**
		 * Holds DataObjects routed here by listenerDataObjectReciver while this process is
		 * current; run flushes it with InitData at index 0 on success, and executeKill flushes it
		 * without InitData.
		 */
		ArrayList<DataObject> processMsgQueue;
		/**
		 * onInitProcessStart runs on the caller's thread, before the process is started.
		 */
		public InitProcess(int loginCode, boolean isProcess) {
			super("InitProcess");
			this.loginCode = loginCode;
			this.isProcess = isProcess;
			processMsgQueue = new ArrayList<DataObject>();
			onInitProcessStart();
		}
		/**
		 * Converts a parsed response type into the flag run is waiting for; for example a
		 * GAME_SETTINGS response sets FLAG_INIT_GAME_SETTINGS and releases
		 * waitFor(FLAG_INIT_GAME_SETTINGS). A type of 0 marks a DataTypes wrapper, the same test
		 * parseData applies.
		 */
		public void wakeUp(EnumWrapperGen ew){
            int flag = FLAG_ANY_DATA; 
			if (ew != null && ew.getType() == 0){
				DataTypes type = (DataTypes)ew.getEnum();
				switch (type) {
				case LOGIN_INFO:
					MyLog.printLog(this,"Procces LOGIN_INFO");
					flag = FLAG_INIT_LOGIN_INFO;
					break;
				case LIST_VIRTUAL_GOODS:
					MyLog.printLog(this,"Procces LIST_VIRTUAL_GOODS");
					flag = FLAG_INIT_GOODS;
					break;
				case GAME_SETTINGS:
					MyLog.printLog(this,"Procces GAME_SETTINGS");
					flag = FLAG_INIT_GAME_SETTINGS;
					break;

				default:
					break;
				}
				
			}
			wakeUp(flag);
		}

		@Override
		public void run() {
			// Counts consecutive runs; it is reset to 0 only after a successful init, and
			// executeInit refuses to start another run once it exceeds MAX_ATTEMPTS.
			initAttempts++;

			MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "---InitProcess --- initAttempts="+initAttempts+"  isKillProcess ="+isKillProcess);
			// Clearing the session id makes createStringProtocolBundle add GameId to every request
			// until a new LoginInfo sets the session.
			resetSession();
			
			DataStoredGenManager.LoginDetailes loginDetailes = AppGenManager.getInstance().getDB().loadFileLoginDetailes();
			
			int attempts = 0;
			
			// The first failed open doubles this to 10000 ms; later failures keep 10000.
			int connectionTimeout = 5000;
			// Collects the stack traces of failed opens so the final exception posted after the
			// last attempt carries all of them.
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
	        // Re-enables the automatic init in sendBundleMessage that closeConnector disabled.
	        forcedConnectorClosed = false;
	        // A pending changedConnectorSettings means the server address changed, so game
	        // settings are fetched again; it is cleared here so sendBundleMessage stops
	        // redirecting while this run works.
	        boolean afterRedirect = changedConnectorSettings != null; 
	        changedConnectorSettings = null;
			// Because the condition increments first, an exhausted loop leaves attempts at 4:
			// checks 0, 1 and 2 pass, and the check at 3 fails after incrementing. A continue
			// restarts the whole connect, settings, goods and login chain, and a false waitFor
			// ends the run without posting anything.
			while ((attempts++ < MAX_ATTEMPTS) && !isKillProcess){
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "InitProcess run() while retry="+attempts);
				
				// The connector is switched to mode 2 for the whole init, both on a fresh
				// connection and on an existing one, and back to mode 1 at the end of a successful
				// run or in executeKill.
				if (!connector.isConnection()) {
					try {
						connector.openConnection(connectionTimeout);
						connector.setConnectorMode(2);
						
						// Blocks until the first message of any type arrives on the new
						// connection.
						if (!waitFor(FLAG_ANY_DATA)) return;
						
						MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() after connector.openConnection()");
					} catch (Exception e) {
						printWriter.print("problem open connection:\n");
						e.printStackTrace(printWriter);
						printWriter.print("\n");
						
						MyLog.printException(this, e);
						
						connector.closeConnection();
						
						// Only the first failure doubles the timeout, so later attempts use 10000
						// ms rather than growing further.
						if (attempts == 1) connectionTimeout *= 2;
						continue;
					}
				} else {
					connector.setConnectorMode(2);
					MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() isConnection");
				}
				
				// Settings are requested when none are cached, when loginCode is 2 or after a
				// redirect; getGameSetting sends directly rather than by queue, so a failed send
				// returns false and the attempt is retried.
				if (AppGenManager.getInstance().getDB().getGameSettingsData() == null || loginCode == 2 || afterRedirect){
					if (!getGameSetting()) continue;
					if (!waitFor(FLAG_INIT_GAME_SETTINGS)) return;
				}
				
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() after getGameSettingsData()");
				
				// Goods are fetched once per cached copy; the request is sent directly, without
				// session or expected response, and only the flag wait tells run that it was
				// answered.
				if (AppGenManager.getInstance().getDB().getGoodsCategories() == null){
					if (!getList(new StringProtocol(), "VirtualGoods", -1, -1, -1, false, false, false,false)) continue;
					if (!waitFor(FLAG_INIT_GOODS)) return;
				}

				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() after LIST_TYPE_VIRTUAL_GOODS");

				// With status NONE no login is attempted, and the init ends without a session.
				DataStoredGenManager.LoginDetailesStatus loginDetailesStatus = loginDetailes.getDetailesStatus();
				int loginMethod = loginDetailes.getLoginMethod();

				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "executeInit() loginDetailesStatus="+loginDetailesStatus+"  loginMethod="+loginMethod);
				
				Facebook fb = mFbConnect.getFacebook();
				
				if (loginDetailesStatus != DataStoredGenManager.LoginDetailesStatus.NONE){
					switch (loginMethod) {
					// Re-saves the method and the account id that the LoginInfo response stored,
					// after the login has been answered.
					case LOGIN_METHOD_REGULAR:
						if (!login(loginDetailes.getLoginName(), loginDetailes.getLoginPass(), loginCode, true)) continue;
						if (!waitFor(FLAG_INIT_LOGIN_INFO)) return;
						AppGenManager.getInstance().getDB().saveLoginDetails(null, null, LOGIN_METHOD_REGULAR, null, AppGenManager.getInstance().getDB().getAccountId());
						break;
					case LOGIN_METHOD_FACEBOOK:
						// The stored trusted key is used instead of a fresh token unless settings
						// distrust Facebook connect or needFbLoginByTime reports that
						// facebookLoginDays have passed; for example trustFacebookConnect true
						// with no login due gives mustFbConnect false and a trusted-key login.
						GameSettingsGenData gsd = AppGenManager.getInstance().getDB().getGameSettingsData();
						boolean needFbLoginByTime = AppGenManager.getInstance().getDB().needFbLoginByTime(gsd.facebookLoginDays);
						boolean mustFbConnect = !gsd.trustFacebookConnect || needFbLoginByTime;
						MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), 
								"executeInit():",
								"\nmustFbConnect="+mustFbConnect,
								"\nloginDetailes.getLoginFbUid()="+loginDetailes.getLoginFbUid(),
								"\nloginDetailes.getLoginAccountId()="+loginDetailes.getLoginAccountId(),
								"\nneedFbLoginByTime="+needFbLoginByTime,
								"\nLOGIN_KEY_FACEBOOK_LAST_LOGIN="+AppGenManager.getInstance().getDB().getStringValue("Facebook last login"),
								"\nfb AccessToken="+fb.getAccessToken());
						if (!mustFbConnect && loginDetailes.getLoginFbUid() != null && loginDetailes.getLoginAccountId() != null
								&& loginFB(null, loginDetailes.getLoginFbUid(), loginDetailes.getLoginAccountId(), loginCode, true)){
							if (!waitFor(FLAG_INIT_LOGIN_INFO)) return;
							loggedinFBWithTrusted = true;
						}else{
							// For stored details that are not valid, a FbApiConnect object is
							// forced straight to the listener (bypassing processMsgQueue) so the
							// UI can run Facebook connect, and run waits for onAuthSucceed to wake
							// FLAG_INIT_LOGIN_FB.
							if (loginDetailesStatus == DataStoredGenManager.LoginDetailesStatus.EXIST_NOT_VALID){
								listenerDataObjectReciver(new DataObject[]{new DataObject(getEnumWrapper("FbApiConnect"))}, true);
								if (!waitFor(FLAG_INIT_LOGIN_FB)) return;
							}
							// Without a valid Facebook session the attempt is spent and the chain
							// restarts from the connection check.
							if (fb.isSessionValid()) {
								if (!loginFB(fb.getAccessToken(), mFbConnect.getFbUid(), null, loginCode, true)) continue;
								if (!waitFor(FLAG_INIT_LOGIN_INFO)) return;
								AppGenManager.getInstance().getDB().saveLoginDetails(null, null, LOGIN_METHOD_FACEBOOK, getFbUid(), AppGenManager.getInstance().getDB().getAccountId());
							}else{
								continue;
							}
						}
						break;
					// A guest login happens only when both the stored account id and signature
					// exist; otherwise init finishes without logging in.
					case LOGIN_METHOD_GUEST:
						if (loginDetailes.getLoginAccountId() != null && loginDetailes.getLoginSignature() != null
								&& loginGuest(loginDetailes.getLoginAccountId(), loginDetailes.getLoginSignature(), loginCode, true)){
							if (!waitFor(FLAG_INIT_LOGIN_INFO)) return;
							AppGenManager.getInstance().getDB().saveLoginDetails(null, null, LOGIN_METHOD_GUEST, null, AppGenManager.getInstance().getDB().getAccountId());
						}
						break;
					default:
						break;
					}
				}
				
				// Only runs started through startAPI end the listener's busy state here; runs
				// started by sendBundleMessage leave it alone.
				if (isProcess){
					listenerStopRequest(DataTypes.END_PROCESS, null);
				}
				
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(),"lastRequest = "+(lastRequest != null ? lastRequest.getMessage() : lastRequest)+" [send times: "+(lastRequest != null ? lastRequest.getSendRetries() : 0)+"]");
				
				// Resends the request stored by the redirect branch of sendBundleMessage once its
				// retry counter shows it was attempted; a synchronic resend also restarts the idle
				// timer and the listener's busy state.
				boolean sendLastMessage = lastRequest != null;
				sendLastMessage = sendLastMessage && lastRequest.getSendRetries() > 0;
				if (sendLastMessage){
					lastRequest.setSendTime(System.currentTimeMillis());
					
					connector.sendQueue(lastRequest);
					if (lastRequest.isSynchronic()){
						lastMessageSendTime = System.currentTimeMillis();
					}
					MyLog.printLog(this, "sendLastMessage = "+sendLastMessage);
					
					listenerStartRequest(lastRequest.isSynchronic());
					lastRequest = null;
				}
				
				connector.setConnectorMode(1);
				
				MyLog.printLog(ApplicationGenAPI.class.getSimpleName(), "we got here - the init was successful");
				
				// Success resets both the init and the fallback counters used by executeInit and
				// postProtocolProblem.
				initAttempts = 0;
				reconnectBeforeDefaultAttempts = 0;
				// Holds the same monitor as the synchronized listener methods, so no DataObject
				// can slip in between; initAPIProcess is cleared before the flush so
				// listenerDataObjectReciver routes this batch to the listener queue instead of
				// back into processMsgQueue.
				synchronized (ApplicationGenAPI.this) {
					processMsgQueue.add(0,new InitData(getEnumWrapper("InitData"), loginCode));
					initAPIProcess = null;
					
					DataObject[] doa = new DataObject[processMsgQueue.size()];
					processMsgQueue.toArray(doa);
					listenerDataObjectReciver(doa);
				}
				return;
			}

			// Reached with attempts above MAX_ATTEMPTS only when every attempt failed; a kill
			// exits the loop with the flag set and posts nothing.
			if (attempts > MAX_ATTEMPTS && !isKillProcess){
				postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT"),0,true,new Exception(attempts+" > MAX_ATTEMPTS"+result.toString()),false,true);
			}
		}
		
		@Override
		protected void executeKill() {
			super.executeKill();
			initAPIProcess = null;
			if (connector != null) connector.setConnectorMode(1);
			synchronized (ApplicationGenAPI.this) {
				if (!processMsgQueue.isEmpty()){
					DataObject[] doa = new DataObject[processMsgQueue.size()];
					processMsgQueue.toArray(doa);
					listenerDataObjectReciver(doa);
				}
			}
		}
	 
	}
	
	/**
	 * Absolute time in ms of the next keep-alive ping; run pings once it has passed.
	 */
	private long nextPingTime;
	
	/**
	 * When false, listenerDataObjectReciver drops all incoming DataObjects and delivers nothing.
	 */
	private boolean isActivateProtocolData;

	protected StringProtocolConnector connector;
	
	/**
	 * Time of the last send that counted as activity; run compares it with CLOSE_CONNECTION_TIME
	 * for the idle disconnect.
	 */
	private long lastMessageSendTime = NO_TIME;
	/**
	 * Set when a synchronic request is announced to the listener; run scans expectedTable for
	 * timeouts only while this is not NO_TIME.
	 */
	private long startRequestTime = NO_TIME;
	/**
	 * Incremented for every bundle and used as the second half of its MUId; sendTestMessage also
	 * appends it.
	 */
	private int messageId;
	/**
	 * The addresses and port given to init; changeConnectorAddressAndPort falls back to them when
	 * passed null or a non-positive port.
	 */
	protected String origIPAddress;
	protected String origServerAddress;
	protected int origPort;
	
	private String gameId;
	/**
	 * Received in a SERVER_ID message, included in every error report, cleared by resetSession.
	 */
	private String tavorServerId;

	/**
	 * Both worker threads loop while this is true; onDispose sets it to false.
	 */
	private boolean running;
	/**
	 * While true, stringProtocolResponse discards incoming responses.
	 */
	private boolean onDisposing;

	/**
	 * Either NO_PROBLEM_POST or the code of a problem not yet delivered to a listener;
	 * subscribeListener re-posts it with protocolProblemPostedMessage.
	 */
	protected int protocolProblemPosted = NO_PROBLEM_POST;
	private String protocolProblemPostedMessage;
	
	/**
	 * Non-null exactly while an InitProcess is current; it blocks a second init, buffers listener
	 * data and receives wake-ups from parseMessage.
	 */
	private InitProcess initAPIProcess;
	private int initAttempts;
	
	/**
	 * The only listener; data, busy state and problems go to it, and subscribing replaces any
	 * previous one.
	 */
	protected volatile IProtocolListener protocolListener;

	/**
	 * The request to resend after a redirect reconnect; it is cleared by resetLogin and by
	 * closeConnector with cleanHistory.
	 */
	private volatile StringProtocolBundle lastRequest;
	/**
	 * Raw responses handed over by the connector, consumed in order by ConnectorResponseThread
	 * under responseSyncObj.
	 */
	private Vector<StringProtocolBundle> responseQueue;
	/**
	 * MUId to bundle for synchronic requests that expect a response; listenerStopRequest removes
	 * an entry when its MUId comes back, and run uses the remaining entries for timeouts.
	 */
	private Hashtable<String, StringProtocolBundle> expectedTable;
	private Object responseSyncObj;
	/**
	 * Thread running this class's run loop for timeouts, pings and idle checks.
	 */
	private Thread pinger;

	/**
	 * Static, so shared by every instance; each constructor clears it, and
	 * listenerDataObjectReciver keeps at most 100 entries.
	 */
	private static Vector<DataObject> listenerDataQueue;
	private static Object listenerSyncObj;
	
	private ConnectorResponseThread connectorResponseThread;

	/**
	 * Sent as LoginSource in every login; set back to LOGIN_SOURCE_APPLICATION after each
	 * LoginInfo.
	 */
	private int loginSourceType;
	/**
	 * Counts problems posted since the last successful init; postProtocolProblem switches to the
	 * default server once it passes its thresholds.
	 */
	private int reconnectBeforeDefaultAttempts;
	
    /**
     * The activity the current BillingService was created with; a different activity forces a new
     * billing instance.
     */
    private Activity inAppServiceActivity;

	private FBConnect mFbConnect;
	private DragonInAppHandler mDragonInnAppHandler;
	private BillingService mBillingService;
    private LoginRequestListener loginRequestListener;
	private LogoutRequestListener logoutRequestListener;
	
	/**
	 * expectingLogoutError makes onLogoutFinish post a problem; expectingFBLogin makes the next
	 * successful Facebook auth report that it followed a logout.
	 */
	private boolean expectingLogoutError = false;
	private boolean expectingFBLogin = false;

    /**
     * True only after a Facebook login that used the trusted key; getCompleteRegistrationOptions
     * then demands a real Facebook connect.
     */
    private boolean loggedinFBWithTrusted = false;	
	
    /**
     * Set by closeConnector so a later queued send does not open a connection on its own;
     * InitProcess.run clears it.
     */
    private boolean forcedConnectorClosed;
    /**
     * Pending target set by changeConnectorAddressAndPort; startAPI shows its message,
     * sendBundleMessage redirects while it is set and InitProcess.run consumes it.
     */
    StringProtocolConnector.ConnectorSettings changedConnectorSettings;

    static {
		listenerDataQueue = new Vector<DataObject>();
		listenerSyncObj = new Object();
	}
    
	/**
	 * Starts the response thread and the pinger at once; init must still be called before
	 * startAPI, because InitProcess, resetLogin and the Facebook methods use mFbConnect, which
	 * init creates.
	 */
	public ApplicationGenAPI(String gameId) {
		MyLog.printLog(this, "ApplicationAPI()");
		this.gameId = gameId;
		// Drops data another instance may have left in the static queue.
		listenerDataQueue.clear();
		responseQueue = new Vector<StringProtocolBundle>();
		expectedTable = new Hashtable<String, StringProtocolBundle>();
		responseSyncObj = new Object();
		connector = new StringProtocolConnector(this);
		initAttempts = 0;
		protocolProblemPosted = NO_PROBLEM_POST;
		isActivateProtocolData = true;
		running = true;
		onDisposing = false;
		connectorResponseThread = new ConnectorResponseThread();
		connectorResponseThread.start();
		pinger = new Thread(this);
		pinger.start();
	}

    /**
     * With restoreLastConnection, a server saved less than five minutes ago replaces the given
     * one; for example saved "1000000|host|9400" is used while now is below 1300000. The saved
     * value is deleted as it is read, so it is tried once.
     */
    public void init(String serverAddress, String defaultIPAddress, int serverPort,
    		String facebookAppId, boolean restoreLastConnection){
    	origServerAddress = serverAddress;
        origPort = serverPort;
        origIPAddress = defaultIPAddress;
        
    	String address = serverAddress;
    	int port = serverPort;
    	
    	if (restoreLastConnection){
	    	String savedConnectionData = (String)AppGenManager.getInstance().getDB().getStringValue(KEY_SAVED_SERVER_ADDRESS);
	    	AppGenManager.getInstance().getDB().delete(KEY_SAVED_SERVER_ADDRESS);
			if (savedConnectionData != null) {
				String[] savedFields = savedConnectionData.split("\\|");
				if (System.currentTimeMillis() < Long.parseLong(savedFields[0]) + SAVED_CONNECTION_VALIDATION_TIME) {
					address = savedFields[1];
					port = Integer.parseInt(savedFields[2]);
					MyLog.printLog(this, "savedConnectionData is relevant for the last 5 min", "address = ", address, "port = ", port);
				}
			}
    	}
    	// On the first call the connector may not have settings yet, which counts as a port
    	// difference, so the address is applied and saved again with a fresh time.
    	changeConnectorAddressAndPort(address, port, null);
    	
    	// The auth and logout listeners must be registered before restore so that a restored
    	// session can notify them.
    	mFbConnect = new FBConnect(new Facebook(facebookAppId));
    	loginRequestListener = new LoginRequestListener();
    	mFbConnect.sessionEvents.addAuthListener(loginRequestListener);
    	logoutRequestListener = new LogoutRequestListener();
    	mFbConnect.sessionEvents.addLogoutListener(logoutRequestListener);
    	mFbConnect.restore();
    }
    
	/**
	 * Standard path for requests: queued, counted as activity, pushes back the next ping, and
	 * registers in expectedTable when synchronic with an expected response.
	 */
	protected boolean sendMessage(StringProtocol st, Enum expectedResponse, boolean isSynchronic){
		final StringProtocolBundle spb = createStringProtocolBundle(st, isSynchronic, expectedResponse, true);
		return sendBundleMessage(spb, true, true, true);
	}
	
	/**
	 * While a problem is posted the message is dropped and false is returned; callers such as
	 * resendLast clear protocolProblemPosted first.
	 */
	protected boolean sendBundleMessage(StringProtocolBundle message, boolean resetIdleTime, boolean sendByQueue, boolean resetPinger){
		boolean sent = false;
		if (protocolProblemPosted != NO_PROBLEM_POST){
			MyLog.printLog(this, "sendMessage() a message being send during a connProblemPosted = "+protocolProblemPosted);
		}else{
			long now = System.currentTimeMillis();
			if (resetPinger){
				resetPingingTime(now);
			}
			
			if (resetIdleTime){
				lastMessageSendTime = now;
			}
			sent = sendBundleMessage(message, sendByQueue);
		}
		
		return sent;
	}
	
	/**
	 * Returns false only when a direct send fails; every queued and offline send reports true.
	 */
	protected boolean sendBundleMessage(StringProtocolBundle msg, boolean sendByQueue){
		boolean sent = true;
		// In offline mode nothing reaches the network: the init is woken and canned responses are
		// fed back through stringProtocolResponse, chosen by list name for GetList requests and by
		// message type otherwise.
		if (IAppSettings.OFFLINE_MODE){
			MyLog.printLog(this, "SEND USING OFFLINE_MODE");
			if (initAPIProcess != null){
				initAPIProcess.wakeUp(InitProcess.FLAG_ANY_DATA);
			}
			
			String listName = getListType(msg.getMessage());
			if (listName != null){
				sendOfflineListMessages(listName);						
			}else{
				sendOfflineMessages(msg.getMessageType());
			}
		}else{
			MyLog.printLog(this, "try to sendMessage() msg = ", msg.getMessageType(),"sendByQueue = ",sendByQueue);
			// A queued send takes one of three branches: a closed connection with no init running
			// and no forced close enqueues the message and starts an init that opens the
			// connection; a pending redirect stores it as lastRequest and reconnects; otherwise it
			// is just enqueued.
			if (sendByQueue){
				msg.setSendTime(System.currentTimeMillis());
				if (!connector.isConnection() && initAPIProcess == null && !forcedConnectorClosed){
					MyLog.printLog(this,"sendMessage() reqieres to open a connection", msg.getMessageType());
					connector.sendQueue(msg);
					executeInit(1, false);
				} else if (changedConnectorSettings != null && initAPIProcess == null) {
					MyLog.printLog(this,"sendMessage() reqieres to redirect a connection", msg.getMessageType());
					// Counting a retry here is what makes InitProcess.run resend this message
					// after the reconnect, and the counter also limits the retries in parseData.
					lastRequest = msg;
					msg.updateSendRetries();
					reConnect(false);
				} else {
					connector.sendQueue(msg);
				}
			}else{
				// A direct send bypasses the connector queue; any non-zero result is reported as a
				// failure so InitProcess.run can retry the attempt.
				if (connector.send(msg) != 0) {
					sent = false;
				}
			}
		}
		return sent;
	}

	/**
	 * Clears the posted problem and resends lastRequest through the queue, again showing the busy
	 * state for synchronic requests.
	 */
	public void resendLast(){
		protocolProblemPosted = NO_PROBLEM_POST;
		if (lastRequest != null && lastRequest.getSendRetries() > 0){
			listenerStartRequest(lastRequest.isSynchronic());
			sendBundleMessage(lastRequest, true);
		}
	}
	
	/**
	 * Applies a LoginInfo: stores the session id that later requests rely on, checks message
	 * timing, records the server clock offset used by checkMessageTime and keeps the signature in
	 * the login details.
	 */
	private void setSession(StringProtocol st) throws Exception{
		connector.sessionId = st.getKeyString("SessionId", true);
		checkMessageTime(st,"LoginInfoThreshold");
		AppGenManager.getInstance().getDB().setServerDeltaTime(st.getKeyLong("UtcServerTime", true));
		AppGenManager.getInstance().getDB().setGameServerDisplayName(st.getKeyString("GameServerDisplayName", false));
		
		AppGenManager.getInstance().getDB().getLoginDetailes().setSignature(st.getKeyString("Signature", true));
		MyLog.printLog(this, "we got sessionId");
	}
	
	/**
	 * MUId is the send time and a counter joined by "_", for example "1320751595038_3";
	 * checkMessageTime later reads the part before "_" as the client send time.
	 */
	private StringProtocolBundle createStringProtocolBundle(StringProtocol st, boolean isSynchronic, Enum<?> expectedResponse, boolean mustSession){
		messageId++;
        // Without a session the server gets the game id in every message; after login it is left
        // out.
        if (connector.sessionId == null){
            st.put("GameId", gameId);
        }
		final String messageKey = ""+System.currentTimeMillis()+"_"+Integer.toString(messageId);
		st.put("MUId", messageKey);
		final StringProtocolBundle spb = new StringProtocolBundle(0);
		spb.setMessage(st.toString());
		spb.setMessageType(st.get("~Type"));
		spb.setSynchronic(isSynchronic);
		spb.setExpectedResponse(expectedResponse);
		spb.setMustSession(mustSession);
		// Only synchronic bundles with an expected response are tracked, so only they can time out
		// in run or end the busy state by MUId.
		if (expectedResponse != null && isSynchronic){
			synchronized (expectedTable) {
				expectedTable.put(messageKey, spb);
			}
		}
		
		return spb;
	}
	
	/**
	 * Clears the session, pending resend and tracked requests and deletes the stored details;
	 * returns true only when a Facebook logout was started.
	 */
	public boolean resetLogin(boolean logoutFb){
		boolean isFacebookLogout = false;
		resetSession();
		lastRequest = null;
		synchronized (expectedTable) {
			expectedTable.clear();
		}
		if (AppGenManager.getInstance().getDB().getLoginDetailes().getLoginMethod() == LOGIN_METHOD_FACEBOOK && logoutFb){
			mFbConnect.logout(AppGenManager.getInstance());
            isFacebookLogout = true;
		}
		AppGenManager.getInstance().getDB().deleteLoginDetailes();  
		wasLoginInfo = false;
        return isFacebookLogout;
	}
	
	/**
	 * Entry point for a full (re)start: clears the problem, shows the busy state with any redirect
	 * message, then starts an init whose completion ends that state.
	 */
	public void startAPI(int loginCode){
		protocolProblemPosted = NO_PROBLEM_POST;
		listenerStartRequest(true,changedConnectorSettings != null ?changedConnectorSettings.serverConnectionMessage : null);
		executeInit(loginCode, true);
	}
	
	/**
	 * Synchronized so that two callers cannot both see initAPIProcess as null; once initAttempts
	 * exceeds MAX_ATTEMPTS it posts a connection problem instead of starting a fifth run.
	 */
	protected synchronized void executeInit(int loginCode, boolean isProcess)
	{
		MyLog.printLog(this,"executeInit()  initAPIProcess = " + initAPIProcess);
		if (initAPIProcess == null) {
			if (initAttempts > MAX_ATTEMPTS) {
				postProtocolProblem(
						AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT"), 0,true,
						new Exception(initAttempts +" > MAX_ATTEMPTS "),
						false,
						true);
	
			} else {
				initAPIProcess = new InitProcess(loginCode, isProcess);
				initAPIProcess.start();
			}
		}
	}

	/**
	 * Sent directly without a session or expected response, so the result only tells whether the
	 * send worked; the reply is awaited through FLAG_INIT_GAME_SETTINGS.
	 */
	private boolean getGameSetting(){
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "GetGameSettings");
		st.put("Device", Build.DEVICE);
		st.put("Screen", AppGenManager.getInstance().getDB().getDeviceScreenProperty());
		st.put("ClientVersion", Float.toString(AppGenManager.getInstance().getDB().getVersionName()));
		st.put("ClientName", AppGenManager.getInstance().getDB().getClientName());
		StringProtocolBundle spb = createStringProtocolBundle(st, false, null, false);
		return sendBundleMessage(spb,true,false,true);
	}
	
	public String getSessionId(){
		return connector.sessionId;
	}
	
	/**
	 * Name and password are encrypted with Protector and flagged IsSecured; if encryption throws,
	 * they are sent as given without that flag.
	 */
	public boolean login(String loginName, String password, int loginCode, boolean initLogin){
		StringProtocol st = new StringProtocol();
		try {
			String tName = Protector.encrypt(loginName.trim(), "YOUR_PROTECTOR_KEY");
			String tpass = Protector.encrypt(password, "YOUR_PROTECTOR_KEY");
			st.put("LoginName", tName.trim());
			st.put("Password", tpass);
			st.put("IsSecured","True");
		} catch (Exception e) {
			MyLog.printException(this, e);
			st.put("LoginName", loginName.trim());
			st.put("Password", password);
		}
		return login(st, loginCode, initLogin, LOGIN_METHOD_REGULAR);
	}
	
	/**
	 * Either the token, the trusted key "uid|accountId" or both are sent; with neither the map
	 * stays empty and false is returned without sending anything.
	 */
	public boolean loginFB(String facebookToken, String facebookUID, String accountId, int loginCode, boolean initLogin){
		StringProtocol st = new StringProtocol();
		if (facebookToken != null){
			st.put("FacebookToken", facebookToken);
			AppGenManager.getInstance().getDB().updateLastFBLogin();
		}
		// If encryption fails the trusted key is simply left out, so a call with only uid and
		// account id then sends nothing.
		if(facebookUID != null && accountId != null){
			try {
				String trustedKey = Protector.encrypt(facebookUID+"|"+accountId, "YOUR_PROTECTOR_KEY");
				st.put("FacebookTrustedKey", trustedKey);
			} catch (Exception e) {
				MyLog.printException(this, e);
			}
		}
		return (st.isEmpty()) ? false : login(st, loginCode, initLogin, LOGIN_METHOD_FACEBOOK);
	}
	
	/**
	 * Falls back to the plain account id without IsSecured if encryption throws; the signature is
	 * always sent as given.
	 */
	protected boolean loginGuest(String accountId, String signature, int loginCode, boolean initLogin){
		StringProtocol st = new StringProtocol();
		try {
			st.put("AccountId", Protector.encrypt(accountId, "YOUR_PROTECTOR_KEY").trim());
			st.put("IsSecured","True");
		} catch (Exception e) {
			MyLog.printException(this, e);
			st.put("AccountId", accountId.trim());
		}
		st.put("Signature", signature);
		return login(st, loginCode, initLogin, LOGIN_METHOD_GUEST);
	}
	
	/**
	 * Common login path: initLogin true sends directly with no expected response, because
	 * InitProcess waits on FLAG_INIT_LOGIN_INFO; false shows the busy state, restores connector
	 * mode 1, queues the message and expects LOGIN_INFO so it can time out.
	 */
	protected boolean login(StringProtocol st, int loginCode, boolean initLogin, int loginMethod){
		resetSession();
		protocolProblemPosted = NO_PROBLEM_POST;
		// Code 3 discards every message still queued in the connector and is then sent to the
		// server as code 0.
		if (loginCode == 3){
			connector.dequeueAllMessages();
			loginCode = 0;
		}

		st.put("~Type", "Login");
		st.put("LoginMethod", Integer.toString(loginMethod));
		st.put("GameId", gameId);
		st.put("ClientVersion", Float.toString(AppGenManager.getInstance().getDB().getVersionName()));
		st.put("ClientName", AppGenManager.getInstance().getDB().getClientName());
		st.put("LoginCode", Integer.toString(loginCode));
		st.put("DeviceId", AppGenManager.getInstance().getDB().getDeviceGuid());
		addLocaleDataToMessage(st,true);
		addClientInfo(st);
		
		// A default source is first resolved through checkAndSetLaunchSettings, which subclasses
		// may override.
		if (loginSourceType  == LOGIN_SOURCE_DEFAULT){
			checkAndSetLaunchSettings();
		}
		st.put("LoginSource",Integer.toString(loginSourceType));
		
		if (!initLogin){
			listenerStartRequest(true);
            connector.setConnectorMode(1);
		}
		
		final StringProtocolBundle spb = createStringProtocolBundle(st, true, initLogin ? null : EnumWrapperGen.DataTypes.LOGIN_INFO,false);
		return sendBundleMessage(spb, true, !initLogin, true);
	}
	
    /**
     * True after any LoginInfo was parsed; postProtocolProblem uses it to pick between main-menu
     * recovery and a reconnect message.
     */
    private boolean wasLoginInfo = false;
    
    /**
     * Fields go under "ClientInfo.AndroidMobile."; network values are added only when a
     * TelephonyManager is available and returns them.
     */
    private void addClientInfo(StringProtocol st){
		TelephonyManager tm = AppGenManager.getInstance().getDB().getTelephonyManager();
		if (tm != null){
			String networkCountryIso = tm.getNetworkCountryIso();
			if (networkCountryIso != null){
				st.put("ClientInfo.AndroidMobile.NetworkCountryIso", networkCountryIso);
			}
			
			String networkOperatorName = tm.getNetworkOperatorName();
			if (networkOperatorName != null){
				st.put("ClientInfo.AndroidMobile.NetworkOperatorName", networkOperatorName);
			}
		} 
		st.put("ClientInfo.AndroidMobile.Brand", Build.BRAND);
		st.put("ClientInfo.AndroidMobile.Device", Build.DEVICE);
		st.put("ClientInfo.AndroidMobile.Model", Build.MODEL);
		st.put("ClientInfo.AndroidMobile.VersionRelease", Build.VERSION.RELEASE);
		
		String locale = (String)AppGenManager.getInstance().getDB().getDeviceLocale();
		
		if (locale != null){
			st.put("ClientInfo.AndroidMobile.Locale", locale);
		}
	}
	
	/**
	 * Sent only with a session; pings never count as activity for the idle disconnect, and a ping
	 * with keepAlive false does not push back the next ping.
	 */
	public void ping(boolean keepAlive){
		if (connector.sessionId != null){
			final StringProtocol st = new StringProtocol();
			st.put("~Type", "Ping");
			st.put("KeepAlive", keepAlive ? "True" : "False");
			StringProtocolBundle spb = createStringProtocolBundle(st, false, null, true);
			sendBundleMessage(spb,  false, true, keepAlive);
		}
	}
	
	/**
	 * Existing guest credentials log in again with code 3, which first empties the connector
	 * queue; otherwise a new guest is registered.
	 */
	public void registerGuest(){
		DataStoredGenManager.LoginDetailes ld = AppGenManager.getInstance().getDB().getLoginDetailes();
		if (ld.getLoginGuestAccountId() != null && ld.getLoginGuestSignature() != null){
			loginGuest(ld.getLoginGuestAccountId(), ld.getLoginGuestSignature(), 3, false);
		}else{
			final StringProtocol st = new StringProtocol();
			register(st, LOGIN_METHOD_GUEST);
		}
	}
	
	public void registerFB(String facebookToken){
		final StringProtocol st = new StringProtocol();
		st.put("FacebookToken", facebookToken);
		register(st, LOGIN_METHOD_FACEBOOK);
		AppGenManager.getInstance().getDB().updateLastFBLogin();
	}
	
	public void register(String screenName, String password, String email){
		final StringProtocol st = new StringProtocol();
		st.put("ScreenName", screenName);
		st.put("Password", password);
		st.put("Email", email.trim());
		register(st, LOGIN_METHOD_REGULAR);
	}
	
	/**
	 * Registration always expects LOGIN_INFO, so the reply goes through the same session setup as
	 * a login.
	 */
	private void register(StringProtocol st, int registerMethod){
		resetSession();
		protocolProblemPosted = NO_PROBLEM_POST;
		listenerStartRequest(true);
		st.put("~Type", "Register");
		st.put("RegisterMethod", Integer.toString(registerMethod));
		st.put("GameId", gameId);
		st.put("ClientVersion", Float.toString(AppGenManager.getInstance().getDB().getVersionName()));
		st.put("ClientName", AppGenManager.getInstance().getDB().getClientName());
		st.put("DeviceId", AppGenManager.getInstance().getDB().getDeviceGuid());
		addLocaleDataToMessage(st,false);
		addClientInfo(st);
		
		StringProtocolBundle spb = createStringProtocolBundle(st, true, EnumWrapperGen.DataTypes.LOGIN_INFO,false);
		sendBundleMessage(spb, true, true, true);
	}
	
	public void getAccountInfo(boolean isSynchronic){
		listenerStartRequest(isSynchronic);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "GetAccountInfo");
		sendMessage(st,EnumWrapperGen.DataTypes.ACCOUNT_INFO,isSynchronic);
	}
	
	public boolean getList(String name, int startIndex, int count, int listCode, boolean isSynchronic, boolean mustSession){
		return getList(new StringProtocol(), name, startIndex, count, listCode, isSynchronic, true, mustSession, true);
	}
	
	/**
	 * Negative startIndex and listCode and a count of 0 or less are left out of the request. When
	 * isExpected is true the name must be a key of DataTypesHash, because its wrapper supplies the
	 * expected response.
	 */
	protected boolean getList(StringProtocol st, String name, int startIndex, int count, int listCode, boolean isSynchronic, boolean isExpected, boolean mustSession, boolean sendByQueue){
		listenerStartRequest(isSynchronic);
		st.put("~Type", "GetList");
		st.put("~Name", name);
		if (startIndex >= 0) st.put("StartIndex", Integer.toString(startIndex));
		if (count > 0) st.put("Count", Integer.toString(count));
		if (listCode >= 0) st.put("ListCode", Integer.toString(listCode));
		
		addLocaleDataToMessage(st,false);
		
		StringProtocolBundle spb = createStringProtocolBundle(st, isSynchronic, isExpected ? getEnumWrapper(name).getEnum() : null,mustSession);
		return sendBundleMessage(spb,true, sendByQueue,true);
	}

	
	
	/**
	 * Expects LANGUAGE_TRANSLATION without a session, so it can be used before login.
	 */
	public void getTranslation(int id){
		listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "GetTranslation");
		st.put("LangId", Integer.toString(id));
		StringProtocolBundle spb = createStringProtocolBundle(st, true, EnumWrapperGen.DataTypes.LANGUAGE_TRANSLATION,false);
		sendBundleMessage(spb, true, true, true);
	}
	
	/**
	 * A negative method, a null country and an empty operator name are left out.
	 */
	public void getPaymentMethods(int currency, int method, String countryIso2){
		listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "GetPaymentMethods");
		st.put("Currency", Integer.toString(currency));
		if (method >= 0) st.put("Method", Integer.toString(method));
		if (countryIso2 != null) st.put("CountryIso2", countryIso2);
		TelephonyManager tm = AppGenManager.getInstance().getDB().getTelephonyManager();
		if (tm != null){
			String networkOperatorName = tm.getNetworkOperatorName();
			if (networkOperatorName != null && networkOperatorName.trim().length() > 0){
				st.put("MobileOperator", networkOperatorName);
			}
		}
		st.put("ClientVersion", Float.toString(AppGenManager.getInstance().getDB().getVersionName()));
		sendMessage(st, EnumWrapperGen.DataTypes.LIST_PAYMENT_METHODS, true);
	}
	
	/**
	 * Builds a nested StringProtocol with Code "2" and sends its text as the Message of a
	 * ServerNotify.
	 */
	public void PurchaseRequest(int paymentMethod, int currencyId, float amount, String transactionId){
		StringProtocol stMessage = new StringProtocol();
    	stMessage.put("Code", "2");
    	stMessage.put("PaymentMethod", Integer.toString(paymentMethod));
		stMessage.put("Currency", Integer.toString(currencyId));
		stMessage.put("Amount", Float.toString(amount));
		if (transactionId != null) stMessage.put("TransactionId",transactionId );
		stMessage.put("Source",AppGenManager.getInstance().getDB().getClientName());
		serverNotify(stMessage.toString());
	}
	
	/**
	 * Regular and Facebook methods check their required arguments and throw
	 * IllegalArgumentException when one is null; any other method sends only device id and method.
	 */
	public void changeAccountDetails(int loginMethod, String email, String screenName, String password, String facebookToken) {
		listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangeAccountDetails");
		st.put("DeviceId", AppGenManager.getInstance().getDB().getDeviceGuid());
		st.put("LoginMethod", Integer.toString(loginMethod));
		switch (loginMethod) {
		case LOGIN_METHOD_REGULAR:
			if (email == null || screenName == null || password == null) throw new IllegalArgumentException("email, screenName and password couldn't be null");
			st.put("Email", email.trim());
			st.put("ScreenName", screenName);
			st.put("Password", password);
			break;
		case LOGIN_METHOD_FACEBOOK:
			if (facebookToken == null) throw new IllegalArgumentException("facebookToken couldn't be null");
			st.put("FacebookToken", facebookToken);
			break;
		default:
			break;
		}
		sendMessage(st,EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}

	
	public void setPlayerFBAvatar(String facebookToken){
		final StringProtocol st = new StringProtocol();
		st.put("FacebookToken", facebookToken);
		setPlayerAvatar(st, IMAGE_TYPE_FACEBOOK);
		AppGenManager.getInstance().getDB().updateLastFBLogin();
	}
	
	public void setPlayerAvatar(int avatarId) {
		final StringProtocol st = new StringProtocol();
		st.put("AvatarId", Integer.toString(avatarId));
		setPlayerAvatar(st, IMAGE_TYPE_AVATAR);
	}
	
	private void setPlayerAvatar(StringProtocol st, int imageType){
		listenerStartRequest(true);
		st.put("~Type", "SetPlayerAvatar");
		st.put("ImageType", Integer.toString(imageType));
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}
	
	public void changePassword(String newPassword) {
		listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangePassword");
		st.put("Password", newPassword);
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}
	
	public void changeScreenName(String newScreenName) {
		listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangeScreenName");
		st.put("ScreenName", newScreenName);
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}
	
	/**
	 * Not synchronic, so although SERVER_NOTIFY is named as expected it is not tracked and cannot
	 * time out; the message is also kept through ServerNotifyData.setLastCallBackMsg.
	 */
	public void serverNotify(String message){
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "ServerNotify");
		st.put("Message", message);
		ServerNotifyData.setLastCallBackMsg(message);
		StringProtocolBundle spb = createStringProtocolBundle(st, false, EnumWrapperGen.DataTypes.SERVER_NOTIFY, true);
		sendBundleMessage(spb, true, true, true);
	}
	
	public void deleteConversation(String buddyId){
		listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "DeleteConversation");
		st.put("BuddyId", buddyId);
		sendMessage(st, EnumWrapperGen.DataTypes.DELETE_CONVERSATION, true);
	}
	
	public void markConversationStatus(String buddyId, boolean status){
		listenerStartRequest(false);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "MarkConversationStatus");
		st.put("BuddyId", buddyId);
		st.put("Status", Boolean.toString(status));
		sendMessage(st, null, false);
	}

	/**
	 * Clears any posted problem first and needs no session, so it can be sent from a failed login.
	 */
	public void passwordRecovery(String email) {
		listenerStartRequest(false);
		protocolProblemPosted = NO_PROBLEM_POST;
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "PasswordRecovery");
		st.put("Email", email.trim());
		addLocaleDataToMessage(st,false);
		StringProtocolBundle spb = createStringProtocolBundle(st, false, null,false);
		sendBundleMessage(spb, true, true, true);
	}
	
	public void emailValidation() {
		listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "EmailValidation");
		sendMessage(st, EnumWrapperGen.DataTypes.EMAIL_SENT, true);
	}

	public void changeLanguage(int langId){
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "ChangeCulture");
		st.put("CultureId", Integer.toString(langId));
		sendMessage(st, EnumWrapperGen.DataTypes.CHANGE_LANGUAGE, true);
	}
	
	
	/**
	 * Records the table together with the current port; a later LoginInfo resumes the saved data
	 * only when that port still equals the connector's port.
	 */
	public void setClientTableData(String tableId){
		if (tableId != null){
			StringProtocol st = new StringProtocol();
			st.put("TableId", tableId);
			st.put("Port", Integer.toString(connector.getConnectorSettings().serverPort));
			setClientData(st);
		}
	}
	
	/**
	 * A null argument sends SetClientData without a Data field, which is how LoginInfo handling
	 * responds to saved data.
	 */
	public void setClientData(StringProtocol data){
		StringProtocol st = new StringProtocol();
		st.put("~Type", "SetClientData");
		if (data != null) st.put("Data", data.toString());

		sendMessage(st, null, false);
	}
	
	//***********payPAl messages*********
	
	public void payPalSetExpressCheckout(int methodCode, float amount, String custom, String description){
		listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "PayPalSetExpressCheckout");
		st.put("MethodCode", Integer.toString(methodCode));
		st.put("Amount", Double.toString(amount));
		st.put("Description", description);
		st.put("Custom", custom);
		sendMessage(st, EnumWrapperGen.DataTypes.SET_EXPRESS_CHECKOUT, false);
	}
	
	/**
	 * Sends the token kept by PayPalSetEcData from the earlier set-checkout reply, and the reply
	 * is expected as ACCOUNT_INFO.
	 */
	public void payPalDoExpressCheckout(double amount){
		listenerStartRequest(true, "Finalizing payment...");
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "PayPalDoExpressCheckout");
		st.put("Amount", Double.toString(amount));
		st.put("Token", PayPalSetEcData.getSavedToken());
		sendMessage(st, EnumWrapperGen.DataTypes.ACCOUNT_INFO, true);
	}
	//*************************	
	
	//***********Bill to Mobile*********
	
	public void billtoMobileSetCheckout(int currency,String simCountry, int productId,String custom, String myPhoneNumber){
			listenerStartRequest(true);
			final StringProtocol st = new StringProtocol();
			st.put("~Type", "BilltoMobileSetCheckout");
			st.put("Currency", Integer.toString(currency));
			if (simCountry != null) st.put("Cuntry", simCountry);
			st.put("ProductId", Integer.toString(productId));
			st.put("Custom", custom);
			if (myPhoneNumber != null) st.put("ConsumerMDN", myPhoneNumber);
			sendMessage(st, EnumWrapperGen.DataTypes.BILL_TO_MOBILE, true);
		}
		
	//********************************
	
	public void inAppVerifyTransaction(String encryptedMsg){
		listenerStartRequest(true, "Finalizing payment...");
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "DoInAppGoogleBilling");
		st.put("Data", encryptedMsg);
		sendMessage(st, EnumWrapperGen.DataTypes.GOOGLE_VERIFIED_TRANSACTION, true);
	}
	
	/**
	 * An empty list sends nothing; two games produce DownloadGames.~Count=2, then
	 * DownloadGames0.GameId, DownloadGames0.Exists, DownloadGames1.GameId and
	 * DownloadGames1.Exists.
	 */
	public void downloadGamesStatus(ArrayList<DownloadGameData> checkDownloadGames) {
		if(!checkDownloadGames.isEmpty()) {
			StringProtocol st = new StringProtocol();
			st.put("~Type", "DownloadGamesStatus");
			
			String key = "DownloadGames";
			st.put(key+"."+"~Count", Integer.toString(checkDownloadGames.size()));
			for (int i = 0; i < checkDownloadGames.size(); i++) {
				st.put(key+i+".GameId", checkDownloadGames.get(i).gameId);
				st.put(key+i+".Exists", checkDownloadGames.get(i).isExists ? "True" : "False");
			}
			sendMessage(st, null, false);
		}
	}
	
	/**
	 * The buddy id is put in first, then getList adds the list fields and expects
	 * LIST_CONVERSATION_MESSAGES.
	 */
	public void getConversationMessages(String buddyId) {
		final StringProtocol st = new StringProtocol();
		st.put("BuddyId", buddyId);
		getList(st, "ConversationMessages", -1, -1, -1, true, true, true, true);
	}
	
	public void getCompleteRegistrationOptions() {
	    DataStoredGenManager.LoginDetailes ld = AppGenManager.getInstance().getDB().getLoginDetailes();
        // A Facebook user logged in by trusted key or with an invalid token gets problem code 3
        // instead of options; postProtocolProblem then switches to Facebook login and restarts
        // when Facebook is active.
        if (ld.getLoginMethod() == LOGIN_METHOD_FACEBOOK && (loggedinFBWithTrusted || (!getFBconnect().isSessionTokenValid()))){
            AppGenManager.getInstance().getDB().getLoginDetailes().resetFBdetails();
            postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("FB_REGISTER"), 3, false, null, true, false);
        } else{
            getList("ProcessOptions", -1, -1, -1, true,true);
        }
    }

    public void newConversationMessage(String buddyId, String messageText) {
        final StringProtocol st = new StringProtocol();
        st.put("~Type", "NewConversationMessage");
        st.put("BuddyId", buddyId);
        st.put("MessageText", messageText);
        sendMessage(st, EnumWrapperGen.DataTypes.NEW_CONVERSATION_MESSAGE, true);
    }
    /**
     * Same nesting as PurchaseRequest, with Code "3" and the game id.
     */
    public void notifyDownloadGame(String gameId)
	    {
	    	StringProtocol stMessage = new StringProtocol();
	    	stMessage.put("Code", "3");
	    	stMessage.put("GameId", gameId);
	    	serverNotify(stMessage.toString());
	    }
    
    /**
     * Sent directly, skipping the queue, with no expected response.
     */
    public void signOut(){
    	final StringProtocol st = new StringProtocol();
		st.put("~Type", "SignOut");
		StringProtocolBundle spb = createStringProtocolBundle(st, false, null,true);
		sendBundleMessage(spb, true, false, true);
    }
    /**
     * The reply is expected as LIST_PROCESS_OPTIONS, as for checkFacebookLike.
     */
    public void addFacebook(String facebookToken){
    	listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "AddFacebook");
		st.put("FacebookToken", facebookToken);
		sendMessage(st, EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS, true);
		AppGenManager.getInstance().getDB().updateLastFBLogin();
    }
    
    public void checkFacebookLike(String facebookToken){
    	listenerStartRequest(true);
		final StringProtocol st = new StringProtocol();
		st.put("~Type", "CheckFacebookLike");
		st.put("FacebookToken", facebookToken);
		sendMessage(st, EnumWrapperGen.DataTypes.LIST_PROCESS_OPTIONS, true);
    }
	
	protected EnumWrapperGen getEnumWrapper(String key){
		return DataTypesHash.get(key);
	}

	@Override
	public void stringProtocolResponse(StringProtocolBundle[] messages) {
		if (!onDisposing) {
			if (connectorResponseThread == null){
				postErrorToServer("IMPORTANT: ConnectorResponseThread is null");
				connectorResponseThread = new ConnectorResponseThread();
				connectorResponseThread.start();
			}
			for (StringProtocolBundle message : messages) {
				synchronized (responseSyncObj) {
					responseQueue.add(message);
				}
			}
			synchronized (responseSyncObj) {
				responseSyncObj.notifyAll();
			}
		}
	}
	
	/**
	 * Its uncaught-exception handler nulls connectorResponseThread, which lets the next response
	 * start a fresh thread.
	 */
	private class ConnectorResponseThread extends Thread
	{
	    public ConnectorResponseThread()
	    {
	        super("ConnectorResponse");
	        
	        setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
				
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					connectorResponseThread = null;
					postErrorToServer(ex,"IMPORTANT: Uncaught Exception caused this "+thread.getName()+" to be killed");
				}
			});
		}
	    /**
	     * Drains the queue, then waits; the emptiness check inside the lock keeps a notifyAll that
	     * arrives between draining and waiting from being missed, and onDispose's notifyAll wakes
	     * it so it can see running false.
	     */
	    public void run() {
	        while (running) {
	            while (responseQueue.isEmpty() == false) {
	
	                StringProtocolBundle spb = null;
	                synchronized (responseSyncObj) {
	                    if (responseQueue.isEmpty() == false) {
	                        spb = responseQueue.remove(0);
	                    }
	                }
	                if (spb != null) {
	                    parseMessage(spb);
	                }
	            }
	
	            synchronized (responseSyncObj) {
	                if (responseQueue.isEmpty()) {
	                    try {
	                        responseSyncObj.wait();
	                    } catch (InterruptedException e) {
	                        MyLog.printException(this, e, "problem at wait");
	                    }
	                }
	            }
	        }
	    }
	
	}
	
	/**
	 * Alternates on consecutive parse failures: the first reports to the server and sends InitData
	 * with code 4, the second posts RESEND_TEXT and closes the connection; any successful parse
	 * resets it.
	 */
	private boolean parserProblemPosted;
	
	/**
	 * Reused between messages and cleared at the start of each one; its content is copied to an
	 * array before delivery.
	 */
	private ArrayList<DataObject> tList;
	
	/**
	 * Bundle type 0 is a server message to parse; type 1 is wrapped as InternalInfoData with its
	 * send details and raw text.
	 */
	protected void parseMessage(StringProtocolBundle spb) {
		MyLog.printLog(this, "parseMessage StringProtocolBundle.getType()=["+spb.getType()+"]  getMessage()=["+spb.getMessage()+"]");

        switch (spb.getType()) {
        case 0:
            
        	if (tList == null) {
        		tList = new ArrayList<DataObject>();
			}else{
				tList.clear();
			}
            try {
                StringProtocol st = StringProtocol.parse(spb.getMessage());
                String strType = st.getKeyString("~Type", true);
                EnumWrapperGen ew = getEnumWrapper(strType);
                if (ew == null) throw new ProtocolException("no DataTypes found to match [" + strType + "]");

                // LoginInfo is timed later by setSession, after the server clock offset has been
                // updated from it.
                if (ew.getEnum() != DataTypes.LOGIN_INFO) checkMessageTime(st, spb.getMessage());

                MyLog.printLog(this, "****parseMessage [" + ew.getEnum() + "]*****");

                String messageId = st.getKeyString("MUId", false, null);
                Enum parsedEnum = parseData(st, ew, tList);

                // Popups attached to any message are appended after the message's own data, so
                // listeners get them after it.
                String key = "Popups";
                int popupCount = st.getKeyInt(key + "." + "~Count", false, 0);
                for (int i = 0; i < popupCount; i++) {
                    tList.add(createServerPopupData(st, key + i + "."));
                }

                if (!tList.isEmpty()) {
                    DataObject[] doa = new DataObject[tList.size()];
                    tList.toArray(doa);
                    listenerDataObjectReciver(doa);
                }

                // The busy state ends after the data was delivered, and only if the returned type
                // matches the tracked request.
                listenerStopRequest(parsedEnum, messageId);

                // During init the data above went into processMsgQueue; waking the process
                // afterwards lets run continue with the next step.
                if (initAPIProcess != null) {
                    initAPIProcess.wakeUp(ew);
                }
                parserProblemPosted = false;
            }
            catch (Exception e) {
            	String m = "";
                if (spb != null){
                	m = spb.getMessage();
                }
                MyLog.printException(this, e, "Problem with stringTableResponse:\ntext messages = [" + m + "]");
                Exception logException = new Exception("Problem with stringTableResponse:\ntext messages = [" + m + "]\n" + e.toString());
                logException.setStackTrace(e.getStackTrace());
                if (parserProblemPosted){
                    parserProblemPosted = false;
                    postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("RESEND_TEXT"), 0, true, logException, false, true);
                }
                else{
                	parserProblemPosted = true;
                    listenerDataObjectReciver(new DataObject[]{new InitData(getEnumWrapper("InitData"),4)});
                    postErrorToServer(logException, null);
                    if (initAPIProcess != null){
                        initAPIProcess.wakeUp(null);
                    }
                }
            }
            break;
        case 1:
            InternalInfoData iid = new InternalInfoData(getEnumWrapper("InternalInfoData"),
                    spb.getMessageType(),
                    spb.getSendTime(),
                    spb.isSynchronic(),
                    spb.getMessage());
            listenerDataObjectReciver(new DataObject[]{iid});
            break;
        default:
            break;
        }
	}
	
	/**
	 * Returns a sum of codes: 1 when server processing exceeded the threshold, 2 when
	 * MUIdServerAlazBeginOut is that far after serverOut, 16 or 4 when client send and server
	 * receive differ, 32 or 8 when serverOut and now differ. For example serverIn 1000, serverOut
	 * 1600 and a threshold of 500 give code 1; any non-zero code is reported to the server.
	 */
	private int checkMessageTime(StringProtocol st, String message) throws Exception{
        int code = 0;
        GameSettingsGenData settings = AppGenManager.getInstance().getDB().getGameSettingsData();
        long serverOut = st.getKeyLong("MUIdServerOut", false, 0);
        long serverIn = st.getKeyLong("MUIdServerIn", false, 0);
        long serverAlazOut = st.getKeyLong("MUIdServerAlazBeginOut", false, 0);
        // Nothing is checked until game settings exist and the message carries both server times.
        if (settings != null && serverOut != 0 && serverIn != 0) {
            if (serverOut - serverIn > settings.messageThresholdServerProcessing) {
            	code += 1;
            	MyLog.printLog(this,"serverOut - serverIn = ",serverOut - serverIn);
            }
            if (serverAlazOut > 0 && serverAlazOut - serverOut > settings.messageThresholdServerProcessing) {
            	code += 2;
            	MyLog.printLog(this,"serverAlazOut - serverOut = ",serverAlazOut - serverOut);
            }
            long clientOutTime = 0;
            long now = 0;
            // The client-side checks run only with a known clock offset; for example MUId "5000_3"
            // and an offset of 200 give clientOutTime 4800, and with serverIn 5600 and threshold
            // 500 the gap of 800 adds 4.
            if(AppGenManager.getInstance().getDB().serverDeltaTime != 0) {
                String muid = st.getKeyString("MUId", false, null);
                
                now = System.currentTimeMillis() - AppGenManager.getInstance().getDB().serverDeltaTime;
                
                if (muid != null && muid.length() > 0){
                    int delimiterIndex = muid.indexOf('_');
                    if (delimiterIndex > 0){
                        clientOutTime = Long.parseLong(muid.substring(0, delimiterIndex)) - AppGenManager.getInstance().getDB().serverDeltaTime;
                        if (clientOutTime - serverIn > settings.messageThresholdClientOut) {
                            code += 16;
                            MyLog.printLog(this,"clientOutTime - serverIn = ",clientOutTime - serverIn);
                        }
                        else if (serverIn - clientOutTime > settings.messageThresholdClientOut) {
                            code += 4;
                            MyLog.printLog(this,"serverIn - clientOutTime = ",serverIn - clientOutTime);
                        }
                        if (serverOut - now > settings.messageThresholdServerOut) {
                            code += 32;
                            MyLog.printLog(this,"serverOut - now = ",serverOut - now);
                        }
                        else if (now - serverOut > settings.messageThresholdServerOut) {
                            code += 8;
                            MyLog.printLog(this,"now - serverOut = ",now - serverOut);
                        }
                    }
                }
            }
            if (code > 0){
                String serverMessage = String.format("Message Threshold with Code: %d, ServerIn: %d, ServerOut: %d, ClientOutTime: %d, Now: %d, ServerDelta: %d, LastMessage: %s, ReturenedMessage: %s",
                        code, serverIn, serverOut, clientOutTime, now, 
                        AppGenManager.getInstance().getDB().serverDeltaTime, (lastRequest != null ? lastRequest.getMessage() : null), message);
                postErrorToServer(serverMessage);
                MyLog.printLog(this, "----checkMessageTime", serverMessage);
            }
        }
        return code;
    }
	
	/**
	 * Returns the type used by listenerStopRequest to match the tracked request; for a LIST it is
	 * the inner list's type, not LIST. Unknown types throw, which parseMessage handles as a parse
	 * failure.
	 */
	protected Enum parseData(StringProtocol st, EnumWrapperGen ew, ArrayList<DataObject> tList)	throws Exception {
		
		if (ew.getType() != 0)throw new ProtocolException("type = " + ew.getEnum(), " no such message type");
		
        DataTypes dataType = (DataTypes) ew.getEnum();
        
        Enum parsedEnum = dataType;
        String listNameStr = null;
		
        switch (dataType) {
        	
            case SERVER_POPUP:
            	tList.add(createServerPopupData(st, ""));
                break;     
                
            case SERVER_ERROR:{
            	// Every server error kills a running init; an error whose only button is Exit also
            	// closes the connection and clears pending requests.
            	ServerErrorGenData sed = createServerError(st);
            	killProcesses();
            	if (sed.buttons.length == 1 && sed.buttons[0].actionType == ButtonGenData.ButtonActions.Exit){
            		MyLog.printLog(this, "server error contains only one button and it is exit!!");
            		closeConnector(true);
            	}
            	// A ReLogin with stored details restarts with code 1 until lastRequest has been
            	// sent MAX_ATTEMPTS times; after that the error itself goes to the listener.
            	if (sed.code == ErrorCodes.ReLogin &&
            			AppGenManager.getInstance().getDB().getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE){
            		resetSession();
	        		if (lastRequest == null || lastRequest.getSendRetries() < MAX_ATTEMPTS) {
	        			startAPI(1);
	        		} else {
	        			tList.add(sed);
	        		}
	        		
            	}
            	else if (sed.code == ErrorCodes.Redirect) {
        			// A redirect to new settings reconnects and later resends lastRequest; the
        			// same settings post a connection problem. Either way the listener is sent to
        			// the main menu, and sees the error only when no login details are stored.
        			if (lastRequest == null || lastRequest.getSendRetries() < MAX_ATTEMPTS) {
        				if (!changeConnectorAddressAndPort(sed.redirectAddress, sed.redirectPort, sed.message)){
        					postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT"), 0, true, new Exception("Server Redirect to the same current connection settings: "+ sed.redirectAddress +" "+ sed.redirectPort +" "+ sed.message), false, true);
        				}else{
            				reConnect(false);
        				}
        			} 
        			tList.add(new MoveToMainMenu(getEnumWrapper("InternalMoveMainMenu"), -1, null));
        			if (AppGenManager.getInstance().getDB().getLoginDetailes().getDetailesStatus() == DataStoredGenManager.LoginDetailesStatus.NONE) tList.add(sed);
        		} else {
            		switch (sed.code) {
            		// Login clears the stored login and posts code 2; FacebookLogin resets the
            		// Facebook details and posts code 3, which postProtocolProblem turns into a
            		// Facebook restart.
            		case Login:
    					resetLogin(false);
    					postProtocolProblem(sed.message, 2, false, null, true, false);
            			break;
            		case OtherClientLogin:
            			postProtocolProblem(sed.message, 0, true, null, true, false);
            			break;
            		case FacebookLogin:
            			AppGenManager.getInstance().getDB().getLoginDetailes().resetFBdetails();
            			postProtocolProblem(sed.message, 3, false, null, true, false);
            			break;
            		// ValidateFacebook stores Facebook as the method and restarts with code 3,
            		// which empties the connector queue during the login, until lastRequest has
            		// been retried MAX_ATTEMPTS times.
            		case ValidateFacebook:
						AppGenManager.getInstance().getDB().saveLoginDetails(null, null, LOGIN_METHOD_FACEBOOK, null, AppGenManager.getInstance().getDB().getAccountId());
	            		resetSession();
	            		killProcesses();
	            		if (lastRequest == null || lastRequest.getSendRetries() < MAX_ATTEMPTS) {
	            			startAPI(3);
	            		} else {
	            			tList.add(sed);
	            		}
            			break;
            		default:
            			tList.add(sed);
            		}
            	}
            }
                break;
            case PONG:
            	tList.add(new DataObject(st, "", getEnumWrapper("Pong")));
                break;
            case LOGIN_INFO:{
                // The session must be set before anything else because the later setClientData
                // call is queued and needs it.
                wasLoginInfo = true;
                setSession(st);
                AccountInfoData aid = new AccountInfoData(st, "Account.", getEnumWrapper("AccountInfo"));
                AppGenManager.getInstance().getDB().setNewConversationsCount(st.getKeyInt("NewConversations", false, 0));
                AppGenManager.getInstance().getDB().setAccountInfoData(aid);
                // For guest logins the id and signature are kept as guest details, which
                // registerGuest reuses.
                if(st.getKeyInt("LoginMethod", true) == LOGIN_METHOD_GUEST) {
                	AppGenManager.getInstance().getDB().getLoginDetailes().setGuestDetails(aid.accountId, st.getKeyString("Signature", true));
                }
                tList.add(aid);
                
                // Saved data resumes only when a table id exists and its port equals the current
                // connector port; for example saved port 9500 while connected to 9400 sends the
                // listener to the main menu instead.
                if(st.containsKey("SavedData")) {
                	ServerSavedData savedData = new ServerSavedData(st, "", getEnumWrapper("ServerSavedData"));
                	
                	int port = savedData.savedData.getKeyInt("Port", false, -1);
                	String tableId = savedData.savedData.getKeyString("TableId", false);
                    StringProtocolConnector.ConnectorSettings settings = connector.getConnectorSettings();
                	if ((settings != null && settings.serverPort != port) || tableId == null){
                		tList.add(new MoveToMainMenu(getEnumWrapper("InternalMoveMainMenu"), -1, null));
                	}else{
                		tList.add(savedData);
                	}
                	setClientData(null);
                }
                // Download entries in a LoginInfo are parsed as a GameDownloads list under the
                // "DownloadGames" prefix.
                if (st.getKeyInt("DownloadGames.~Count", false, 0) > 0){
                	parseList(st, getEnumWrapper("GameDownloads"), tList);
                }
                setLoginSource(LOGIN_SOURCE_APPLICATION);
            }
                break;
            case SERVER_NOTIFY:
            	tList.add(new ServerNotifyData(st, "", getEnumWrapper("ServerNotify")));
            	break;
            case SERVER_ID:
            	tavorServerId = st.getKeyString("TavorServerId", false,"NO ID");
            	MyLog.printLog(this, "TavorServerId=" + tavorServerId);
                break;
            case LIST:{
            	// The concrete list type comes from "~Name"; a name missing from DataTypesHash
            	// fails here and is handled as a parse failure.
            	EnumWrapperGen temp_ew = getEnumWrapper(st.getKeyString("~Name", true));
            	parsedEnum = temp_ew.getEnum();
                parseList(st, temp_ew, tList);
            }
                break;
            // These cases only choose the list name; the list is parsed after the switch.
            case LIST_LANGUAGES:
			listNameStr = "SupportedCultures";
			break;
            case LIST_COUNTRIES:
			listNameStr = "Countries";
			break;
            case LIST_AVATARS:
			listNameStr = "Avatars";
			break;
            case LIST_PROCESS_OPTIONS:
			listNameStr = "ProcessOptions";
			break;
            case LIST_VIRTUAL_GOODS:
			listNameStr = "VirtualGoods";
			break;
            case ACCOUNT_INFO: {
                AccountInfoData ad = (AccountInfoData) new AccountInfoData(st, "", getEnumWrapper("AccountInfo"));
                AppGenManager.getInstance().getDB().setAccountInfoData(ad);
                tList.add(ad);
            }
                break;
            case ACCOUNT_BALANCE_UPDATE: {
                AccountBalanceUpdateData abud = (AccountBalanceUpdateData) new AccountBalanceUpdateData(st, "", getEnumWrapper("AccountBalanceUpdate"));
                AppGenManager.getInstance().getDB().updateAccountBalance(abud);
                tList.add(abud);
            }
                break;
            // Settings are stored rather than delivered to the listener; InitProcess waits for
            // this type, and a Facebook app id in them replaces the one given to init.
            case GAME_SETTINGS:
                GameSettingsGenData gsd = (GameSettingsGenData) createGameSettings(st);
                AppGenManager.getInstance().getDB().setGameSettingsData(gsd);
                if(gsd.facebookApplicationId != null) {
                    mFbConnect.getFacebook().setAppId(gsd.facebookApplicationId);
                }
                break;
            case LANGUAGE_TRANSLATION:
            	tList.add(new LanguageTranslationData(st, "", getEnumWrapper("LanguageTranslation")));
                break;
            case EMAIL_SENT:
                tList.add(new DataObject(st, "", getEnumWrapper("EmailSent")));
                break;
            case DELETE_CONVERSATION:
                tList.add(new DeleteConversationData(st, "", getEnumWrapper("DeleteConversation")));
                break;
            case NEW_CONVERSATION_MESSAGE:
                ConversationMessageData message = new ConversationMessageData(st, "", getEnumWrapper("NewConversationMessage"));
                tList.add(message);
                if (message.newConversations >= 0) AppGenManager.getInstance().getDB().setNewConversationsCount(message.newConversations);
                break;
            case CHANGE_LANGUAGE:
            	LanguageChangedData lcd = new LanguageChangedData(st, "", getEnumWrapper("ChangeCulture"));
            	tList.add(lcd);
            	break;
            case SET_EXPRESS_CHECKOUT:
	            PayPalSetEcData ppSetEC = new PayPalSetEcData(st, "", getEnumWrapper("PayPalSetExpressCheckout"));
	            tList.add(ppSetEC);
	            break;
            case GOOGLE_VERIFIED_TRANSACTION:
            	// Deleting this key stops checkInAppRestore from restoring again; the notification
            	// ids are confirmed through the billing service, and the balance update is stored
            	// and delivered.
            	AppGenManager.getInstance().getDB().delete("InApp Restore Waiting Delay");
            	GoogleInAppVerifyData googleInAppTrans = new GoogleInAppVerifyData(st, "", null);
            	String[] notificationIDs =  googleInAppTrans.notifyIds;
            	if (notificationIDs.length > 0){
            		mBillingService.confirmNotifyId(notificationIDs);
            	}
            	AccountBalanceUpdateData aud = new AccountBalanceUpdateData(st, "", getEnumWrapper("AccountBalanceUpdate"));
            	AppGenManager.getInstance().getDB().updateAccountBalance(aud);
            	tList.add(aud);
            	break;
            case BILL_TO_MOBILE:
            	BilltoMobileSetCheckoutData billtoMobileCeckout = new BilltoMobileSetCheckoutData(st, "", getEnumWrapper("BilltoMobileSetCheckout"));
            	tList.add(billtoMobileCeckout);
            	break;
			default:
				// Types without a case, including the internal ones, reach here and are handled as
				// parse failures.
				throw new ProtocolException("type = "+dataType, " no such message type");
        }
        
        if (listNameStr != null){
        	parseList(st, getEnumWrapper(listNameStr), tList);
        }
        return parsedEnum;
	}
	
	/**
	 * Each element is read under "Elements" plus its index, for example "Elements0.Title"; the
	 * count comes from the list object's constructor. Virtual goods are stored in the DB instead
	 * of delivered, and game downloads use the "DownloadGames" prefix.
	 */
	protected void parseList(StringProtocol st, EnumWrapperGen nameEnum, ArrayList<DataObject> tList)
	throws Exception {
		
		if (nameEnum.getType() != 0)	throw new ProtocolException("type = " + nameEnum.getEnum(),	" no such message type");
		DataTypes listDataType = (DataTypes)nameEnum.getEnum();
		MyLog.printLog(this, "parseList listDataType = "+listDataType);
		if (listDataType == null)
			return;

		String prefix = "Elements";
        DataObjectList dataList;
		switch (listDataType) {
		case LIST_LANGUAGES:
			dataList = new LanguageListData(st, nameEnum);
			dataList.list = new LanguageData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new LanguageData(st, prefix + i + ".", null);
			}
			tList.add(dataList);
			break;
		case LIST_COUNTRIES:
			dataList = new DataObjectList(st, nameEnum);
			dataList.list = new CountryData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new CountryData(st, prefix + i + ".", null);
			}
			tList.add(dataList);
			break;
		case LIST_PAYMENT_METHODS:
			dataList = new DataObjectList(st, nameEnum);
			dataList.list = new PaymentMethodData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new PaymentMethodData(st, prefix + i + ".", null);
			}
			tList.add(dataList);
			break;
		case LIST_AVATARS:
			dataList = new DataObjectList(st, nameEnum);
			dataList.list = new AvatarData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new AvatarData(st, prefix + i + ".", null);
			}
			tList.add(dataList);
			break;
		case LIST_PROCESS_OPTIONS:
			dataList = new DataObjectList(st, nameEnum);
			dataList.list = new ProcessOptionData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new ProcessOptionData(st, prefix + i + ".", null);
			}
			tList.add(dataList);
			break;
		case LIST_VIRTUAL_GOODS:
			dataList = new DataObjectList(st, nameEnum);
			dataList.list = new GoodsCategoryData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new GoodsCategoryData(st, prefix + i + ".", null);
			}
			GoodsCategoryData[] gcd = (GoodsCategoryData[])dataList.getList();
			AppGenManager.getInstance().getDB().setGoodsCategories(gcd);
			break;
		case LIST_GAME_DOWNLOADS:
			dataList = new DataObjectList(st, "DownloadGames.", getEnumWrapper("GameDownloads"));
			dataList.list = new DownloadGameData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new DownloadGameData(st, "DownloadGames"+i+".", null);
			}
			tList.add(dataList);
			break;
		case LIST_SERVERS:
			dataList = new DataObjectList(st, nameEnum);
			dataList.list = new ServerInfoData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new ServerInfoData(st, prefix + i + ".", null);
			}
			tList.add(dataList);
			break;
		case LIST_CONVERSATIONS:
			dataList = new ConversationsObjectList(st, nameEnum);
			dataList.list = new ConversationData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new ConversationData(st, prefix + i + ".", null);
			}
			tList.add(dataList);
			break;
		case LIST_CONVERSATION_MESSAGES:
			dataList = new ConversationMessagesObjectList(st, nameEnum);
			dataList.list = new ConversationMessageData[dataList.count];
			for (int i = 0; i < dataList.list.length; i++) {
				dataList.list[i] = new ConversationMessageData(st, prefix + i + ".", null);
			}
			tList.add(dataList);
			break;

		default:
			throw new ProtocolException("parseList", "no such action = " + listDataType);
		}
		
	}
	
	protected synchronized void listenerStartRequest(boolean isSynchronic){
		listenerStartRequest(isSynchronic, null);
	}
	
	/**
	 * Only synchronic requests made while no problem is posted start the busy state and enable the
	 * timeout scan in run.
	 */
	protected synchronized void listenerStartRequest(boolean isSynchronic, String message){
		MyLog.printLog(this, "listenerStartRequest  isSynchronic="+isSynchronic+"   protocolListener="+protocolListener+"  protocolProblemPosted="+protocolProblemPosted);
		if (isSynchronic && protocolProblemPosted == NO_PROBLEM_POST){
			startRequestTime = System.currentTimeMillis();
			if (protocolListener != null){
				protocolListener.startRequest(isSynchronic, message);
			}
		}
	}
	
	/**
	 * The busy state ends when the MUId matches a tracked request whose expected type equals the
	 * parsed one, or for SERVER_ERROR and END_PROCESS. For example an ACCOUNT_INFO reply to
	 * changePassword ends it, while one without a MUId does not; a matched entry is removed even
	 * when its type differs.
	 */
	protected synchronized void listenerStopRequest(Enum type, String messageId){
		StringProtocolBundle muidLastRequest = null;
		synchronized (expectedTable) {
			if (messageId != null){
				muidLastRequest = expectedTable.remove(messageId);
			}
		}
		boolean stop = muidLastRequest != null && muidLastRequest.getExpectedResponse() != null && muidLastRequest.getExpectedResponse() == type;
		if (stop){
			MyLog.printLog(this, "listenerStopRequest() reset the muidLastRequest = ["+(muidLastRequest != null ? muidLastRequest.getExpectedResponse() : muidLastRequest)+"] with type = ["+type+"]");
		}
		stop = stop || 
			(
				type == DataTypes.SERVER_ERROR ||
				type == DataTypes.END_PROCESS
			);
		
		if (stop){
			MyLog.printLog(this, "listenerStopRequest() reset the startRequestTime with type = ["+type+"]");
			startRequestTime = NO_TIME;
			if (protocolListener != null){
				protocolListener.stopRequest();
			}
		}
	}
	
	protected synchronized void listenerDataObjectReciver(DataObject[] doa){
		listenerDataObjectReciver(doa, false);
	}
	
	/**
	 * During init data goes into processMsgQueue unless forceListener is set; otherwise it joins
	 * the static queue, where the 101st entry drops the oldest. The queue is then drained one
	 * entry at a time under listenerSyncObj, and the listener is called outside that lock; without
	 * a listener the data waits for subscribeListener.
	 */
	protected synchronized void listenerDataObjectReciver(DataObject[] dataArray, boolean forceListener){
		MyLog.printLog(this, "listenerDataObjectReciver()", "initAPIProcess = ", initAPIProcess, "isActivateProtocolData = ", isActivateProtocolData, "protocolListener = ", protocolListener);
		if (isActivateProtocolData){
			if (dataArray != null){
				for (DataObject data : dataArray){
					if (initAPIProcess != null && !forceListener){
						initAPIProcess.processMsgQueue.add(data);
					}else{
						synchronized (listenerSyncObj) {
							listenerDataQueue.add(data);
							if (listenerDataQueue.size() > 100){
								listenerDataQueue.remove(0);
							}
						}
					}
				}
			}
			
			while (protocolListener != null && !listenerDataQueue.isEmpty()) {
				DataObject data = null;
				IProtocolListener listener = null;
				synchronized (listenerSyncObj) {
					listener = protocolListener;
					if (listener != null && !listenerDataQueue.isEmpty()) {
						data = listenerDataQueue.remove(0);
					}
				}
				// A false return only logs; the object is not put back.
				if (data != null && !listener.dataObjectReceiver(data)) {
					MyLog.printLog(this, 
							"Make Sure you return true and not putting break in your switch case, the listener: "
							+ (protocolListener != null ? protocolListener.getClass().getSimpleName() : null)
							+" couldn't handle the message ["+data.getEWrapper().getEnum()+"]");
				}
			}
		}
	}
	
	@Override
	public void subscribeListener(IProtocolListener listener) {
		protocolListener = listener;
		setActivateProtocolData(true, listener);
        
        checkAndSetLaunchSettings();
		
		if (initAPIProcess != null){
			listener.startRequest(true, null);
		}else if (protocolProblemPosted != NO_PROBLEM_POST){
			postProtocolProblem(protocolProblemPostedMessage, protocolProblemPosted, true, null, true, false);
		}

		synchronized (listenerSyncObj) {
			if (!listenerDataQueue.isEmpty() || (initAPIProcess != null && !initAPIProcess.processMsgQueue.isEmpty())) {
				new Thread(){
					public void run() {
						listenerDataObjectReciver(null);
					};
				}.start();
			}
		}	
		
		checkInAppRestore();
	}
	
	@Override
	public void unSubscribeListener(IProtocolListener listener) {
		if (listener != null && protocolListener == listener){
			protocolListener = null;
			if (initAPIProcess == null){
				synchronized (expectedTable) {				
					for (Iterator<Map.Entry<String, StringProtocolBundle>> it = expectedTable.entrySet().iterator(); it.hasNext();){
						StringProtocolBundle message = it.next().getValue();
						if (message.isSynchronic()){
							it.remove();
						}
					}
				}
			}
			startRequestTime = NO_TIME;
		}
	}
	
	@Override
	public void addForwardDataObject(DataObject obj) {
		synchronized (listenerSyncObj) {
			listenerDataQueue.add(0,obj);
		}
	}
	
	
	/**
	 * Deactivation is accepted only from the current listener and discards queued data; activation
	 * is unconditional.
	 */
	public void setActivateProtocolData(boolean isActive, IProtocolListener protocolListener){
		MyLog.printLog(this, "setActivateProtocolData", "isActive = ",isActive,"protocolListener = ",protocolListener,"this.protocolListener = ",this.protocolListener);
		if (isActive){
			isActivateProtocolData = true;
		}else{
			if (protocolListener == this.protocolListener){
				isActivateProtocolData = false;
				synchronized (listenerSyncObj) {
					listenerDataQueue.clear();
				}
			}
		}
	}
	
	@Override
	public synchronized void connectionProblem(Exception e, int errorConnection){
		MyLog.printLog(this, "connectionProblem");
		switch (errorConnection) {
		case 1:
			startAPI(1);
			break;
		case 2:
			if (AppGenManager.getInstance().getDB().getLoginDetailes().getDetailesStatus() != DataStoredGenManager.LoginDetailesStatus.NONE){
				startAPI(1);
			}
			break;
		case 3:
			postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT"), 0, true, e, false, true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Kills any init and either closes the connection or just ends the busy state. A new code, or
	 * a forced one, is recorded and then either recovered in place or delivered to the listener;
	 * without a listener it stays recorded for subscribeListener.
	 */
	private void postProtocolProblem(String errorMessage, int errorCode, boolean closeConnection, Exception e, boolean forcePostToListener, boolean postErrorToServer){
		MyLog.printLog(this, "postProtocolProblem()!!!  protocolProblemPosted = "+protocolProblemPosted+"   protocolListener = "+((protocolListener != null) ? protocolListener.getClass().getSimpleName() : protocolListener));
		reconnectBeforeDefaultAttempts++;
		
		killProcesses();
		
		if (closeConnection) {
			closeConnector(true);
		} else {
			listenerStopRequest(DataTypes.END_PROCESS, null);
		}

		if (forcePostToListener || protocolProblemPosted != errorCode) {
			protocolProblemPosted = errorCode;
			protocolProblemPostedMessage = errorMessage;
			
			GameSettingsGenData settings = AppGenManager.getInstance().getDB().getGameSettingsData();
			
			boolean trustFacebookConnect = (settings != null) ? settings.trustFacebookConnect : true;
			boolean facebookActive = (settings != null) ? settings.facebookActive : true;
			
			DataStoredGenManager.LoginDetailes ld = AppGenManager.getInstance().getDB().getLoginDetailes();
			
			// Code 4 with Facebook login and a trusted uid and account id restarts with code 1;
			// code 3 switches the stored method to Facebook and restarts when Facebook is active;
			// code 5 after a login sends the listener to the main menu.
			if (protocolProblemPosted == 4 && ld.getLoginMethod() == LOGIN_METHOD_FACEBOOK && trustFacebookConnect && ld.getLoginFbUid() != null && ld.getLoginAccountId() != null) {
				startAPI(1);
			} else if (protocolProblemPosted == 3 && facebookActive){
				ld.setLoginMethod(LOGIN_METHOD_FACEBOOK);
				startAPI(1);
			} else if (protocolProblemPosted == 5 && wasLoginInfo) {

				listenerDataObjectReciver(new DataObject[]{
						new MoveToMainMenu(getEnumWrapper("InternalMoveMainMenu"), protocolProblemPosted, protocolProblemPostedMessage)
				});
				
			} else {
				// Repeated problems fall back to the server given to init: from the third, the
				// counter resets and the message becomes CONNECTION_PROBLEM_TEXT; on the second,
				// after a login, the code becomes 6. Both apply only if the default differs from
				// the current server.
				if (reconnectBeforeDefaultAttempts > 2) {
					if (changeConnectorAddressAndPort(null, -1, null)){
						reconnectBeforeDefaultAttempts = 0;
						protocolProblemPostedMessage = AppGenManager.getInstance().getDB().getTranslation("CONNECTION_PROBLEM_TEXT");
					}
				}else if (reconnectBeforeDefaultAttempts > 1 && wasLoginInfo) {
					if (changeConnectorAddressAndPort(null, -1, null)){
						protocolProblemPosted = 6;
						protocolProblemPostedMessage = "Unable to establish connection to the server. Click to reconnect to the main menu";
					}
				}
				
				// The problem is cleared once delivered, and initAttempts resets so the next
				// startAPI is allowed.
				if (protocolListener != null) {
					protocolListener.protocolProblem(protocolProblemPostedMessage, protocolProblemPosted);
					initAttempts=0;
					protocolProblemPosted = NO_PROBLEM_POST;
					protocolProblemPostedMessage = null;
				}
			}
		}
		if (postErrorToServer)
			postErrorToServer(e, null);
	}
	
	/**
	 * Marks the close as forced so queued sends do not reopen it; with cleanHistory the pending
	 * resend, tracked requests and connector queue are discarded as well.
	 */
	protected void closeConnector(boolean cleanHistory){
		MyLog.printLog(this,"closeConnector()");
		forcedConnectorClosed = true;
		lastMessageSendTime = NO_TIME;
		if (cleanHistory){
			lastRequest = null;
			synchronized (expectedTable) {
				expectedTable.clear();
			}
			connector.dequeueAllMessages();
		}
		listenerStopRequest(DataTypes.END_PROCESS, null);
		resetSession();
		connector.closeConnection();
	}
	
	/**
	 * Prefixes the report with the stored account id and server id and tags it with version and
	 * client name.
	 */
	public void postErrorToServer(Throwable t, String message) {
		String info = "AccountId="+(AppGenManager.getInstance().getDB().getLoginDetailes() != null ? AppGenManager.getInstance().getDB().getLoginDetailes().getLoginAccountId() : "null")+"  tavorServerId="+tavorServerId;
		if (message != null){
			info = info.concat("\n"+message);
		}
		AppGenUtils.postErrorToServer(
				AppGenUtils.LOG_URL, t, info,
				null, Float.toString(AppGenManager
						.getInstance().getDB().getVersionName())
						+ " type = " + AppGenManager.getInstance().getDB().getClientName(),
				false);
	}
	
	public void postErrorToServer(String message) {
		postErrorToServer(null,message);
	}
	
	public abstract void init();
	
    public abstract void getTable(String tableId, boolean isSynchronic);
	
	/**
	 * Subclass factories for the parts of the protocol that differ between games; each parse hook
	 * may throw, which parseMessage handles as a parse failure.
	 */
	protected abstract GameSettingsGenData createGameSettings(StringProtocol st) throws Exception;

	protected abstract ServerErrorGenData createServerError(StringProtocol st) throws Exception;
	
	public abstract ButtonGenData createButton(StringProtocol st, String key) throws Exception;
	
	public abstract ButtonGenData createButton(Action action, String link, String iconName);
	
	public abstract ButtonGenData createButton(Enum<?> action, int param, String text);
	
	protected abstract PopUpGenData createServerPopupData(StringProtocol st, String string) throws Exception;
	
    /**
     * Resolves the target: a non-positive port means origPort, null means origServerAddress, and
     * the IGNORE_ADDRESS value keeps the current host when the port does not change. For example,
     * current host A on 9400 and a call with null, -1 and origPort 9400 give origServerAddress B;
     * B differs from A, so the settings change, are saved and become pending. Returns false when
     * nothing changed.
     */
    public boolean changeConnectorAddressAndPort(String serverAddress, int serverPort, String connectorMessage){
    	boolean changed = false;
    	MyLog.printLog(this,"changeConnectorAddressAndPort", serverAddress, serverPort, connector.getConnectorSettings());
    	StringProtocolConnector.ConnectorSettings conSet = connector.getConnectorSettings();
    	String address = null;
    	
    	int port = (serverPort > 0) ? serverPort : origPort;
    	
    	boolean portDifference = conSet == null || port != conSet.serverPort;
    	
    	if (serverAddress != null){
    		if (serverAddress.equals("Ignore Address")){
    			if (!portDifference){
    				address = (conSet != null) ? conSet.serverHostAddress : null;
    			}
    		}else{
    			address = serverAddress;
    		}
    	}

    	if (address == null){
    		address = origServerAddress;
    	}
    	
    	// A null conSet always counts as a port difference, so conSet is never read when it is
    	// null.
    	if (portDifference || !address.equals(conSet.serverHostAddress)){
			changedConnectorSettings = new StringProtocolConnector.ConnectorSettings(address, port, connectorMessage);
    		connector.setConnectorSettings(address, port, origIPAddress);
    		saveConnectionData(address, port);
    		changed = true;
    	}
    	return changed;
    }
	
	public void saveConnectionData(){
		StringProtocolConnector.ConnectorSettings settings = connector.getConnectorSettings();
		if (settings != null){
			saveConnectionData(settings.serverHostAddress, settings.serverPort);
		}
	}
	
	/**
	 * The format matches what init splits back into time, address and port.
	 */
	protected void saveConnectionData(String address, int port){
		String savedConnectionData = Long.toString(System.currentTimeMillis()) + "|" + address + "|" + port;
		AppGenManager.getInstance().getDB().update(KEY_SAVED_SERVER_ADDRESS, savedConnectionData);
		MyLog.printLog(this, "saveConnectionData()","savedConnectionData", savedConnectionData);
	}
	
	/**
	 * Wakes every second and checks three things: synchronic request timeouts, keep-alive pings
	 * and idle time, the last two only with a session.
	 */
	public void run() {
		while (running) {
			long now = System.currentTimeMillis();
			// The scan stops at the first synchronic entry older than MAX_REQUEST_TIME; for
			// example a request sent at 100000 times out once now is past 115000.
			if (startRequestTime != NO_TIME && !expectedTable.isEmpty()){
				StringProtocolBundle message = null;
				boolean foundTimedOut = false;
				synchronized (expectedTable) {
					for (Map.Entry<String, StringProtocolBundle> entry : expectedTable.entrySet()){
						message = entry.getValue();
						if (message.isSynchronic()){
							if (message.getSendTime()+MAX_REQUEST_TIME < now){
								foundTimedOut = true;
								break;
							}
						}
					}
				}
				if (foundTimedOut){
					MyLog.printLog(this, "REQUEST TIME!! lastRequest = "+(message != null ? message.getMessage() : null));
					boolean wasInit = initAPIProcess != null;
					killProcesses();
					postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("RESEND_TEXT"), 
							0, true,
							new Exception("REQUEST TIME!! lastRequest = "
									+ ((message != null) ?  ("msg = " + message.getMessage()+ " [Expected = "+message.getExpectedResponse()+"]") : null)
									+ "\twasInit = " + wasInit), false, true);
				}
			}
			
			if (connector.sessionId != null) {
				// Pending in-app restores are retried on every tick while a session exists.
				checkInAppRestore();
				if (nextPingTime < now) {
					ping(true);
					nextPingTime = System.currentTimeMillis() + PINGING_DELAY;
				}
				// Problem code 5 closes the connection but is not reported to the server.
				if (lastMessageSendTime + CLOSE_CONNECTION_TIME < now) {
					MyLog.printLog(this, "IDLE TIME!!!");
					killProcesses();
					postProtocolProblem(AppGenManager.getInstance().getDB().getTranslation("DISCONNECT_TEXT"), 
										5,
										true,
										new Exception("IDLE TIME!!"),
										false, false);
				}
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				MyLog.printException(this, e);
			}
		}
	}
	
	private void resetPingingTime(long now){
		nextPingTime = now + PINGING_DELAY;
	}
	
	/**
	 * Refused while an init runs or a problem is posted; otherwise a new thread closes the
	 * connector, waits one second and starts the API with code 1. With cleanHistory false
	 * lastRequest survives and is resent by the init.
	 */
	public boolean reConnect(final boolean cleanHistory){
		boolean started = true;
		MyLog.printLog(this,"reConnect()  initAPIProcess="+initAPIProcess+"  protocolProblemPosted = "+protocolProblemPosted);
		if (initAPIProcess == null && protocolProblemPosted == NO_PROBLEM_POST){
			new Thread("ReConnect"){
				public void run() {
					closeConnector(cleanHistory);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						MyLog.printException(this, e);
					}
					startAPI(1);
				}
			}.start();
		}else{
			started = false;
		}
		return started;
	}

	/**
	 * Makes stringProtocolResponse drop responses until onDispose finishes.
	 */
	public void setOnDisposing(){
		onDisposing = true;
	}
	
	/**
	 * Stops both loops, wakes the response thread so it can exit, kills any init, disposes the
	 * connector and unbinds billing; after this the instance is not restarted.
	 */
	public void onDispose(){
		MyLog.printLog(this, "onDispose!!!");
		resetSession();
		running = false;
        
        mFbConnect.sessionEvents.removeAuthListener(loginRequestListener);
        mFbConnect.sessionEvents.removeLogoutListener(logoutRequestListener);
		
		synchronized (responseSyncObj) {
			responseSyncObj.notifyAll();
		}
		killProcesses();
		if (connector != null){
			connector.onDispose();
		}
		onDisposing = false;
		wasLoginInfo = false;
		if (mBillingService != null)
			mBillingService.unbind();
	}
	
	/**
	 * Clearing the session stops pings and idle checks in run and makes new requests carry GameId
	 * again.
	 */
	private void resetSession(){
		connector.sessionId = null;
		tavorServerId = null;
        loggedinFBWithTrusted = false;
	}
	
	private void killProcesses() {
		if (initAPIProcess != null) {
			initAPIProcess.killProcess(false);
		}
	}
	
	/**
	 * Hook run on the starting thread as each InitProcess is created; empty here.
	 */
	protected void onInitProcessStart(){
		
	}

	
	//*****************Facebook***********************
	
	/**
	 * Wakes the init process when Facebook authorization succeeds and
	 * reports authorization failures as a protocol problem.
	 */
	private class LoginRequestListener implements SessionEvents.AuthListener{

		@Override
		public void onAuthSucceed() {
			MyLog.printLog(this, "onAuthSucceed!!!!");
			MyLog.printLog(this, "actionFB() initAPIProcess = "+String.valueOf(initAPIProcess));
			
			// Wakes a waiting init only when a token actually exists.
			if (getFacebookToken() != null){
				if (initAPIProcess != null)initAPIProcess.wakeUp(InitProcess.FLAG_INIT_LOGIN_FB);
			}
			
			if (expectingFBLogin){
				postErrorToServer(null, "FB connect succeed after logout");
				expectingFBLogin = false;
			}
			AppGenManager.getInstance().getDB().updateLastFBLogin();
		}

		public void onAuthFail(String error, int errorCode) {
			MyLog.printLog(this, "onAuthFail!!!!");
			// Code -9 does not post a problem here; it is recorded so the following logout finish
			// reports it.
			if (errorCode != -9){
				Exception err = new Exception("API onAuthFail:\n"+error);
				postProtocolProblem(
						"You're not connected to Facebook.\nPlease press the Re-connect button in order to login.",
						4, false, err, true, true);
			}else {
				expectingLogoutError = true;
				logoutRequestListener.setLogoutError(error);
			}
		}
	}

	/**
	 * The Callback for notifying the application when log out
	 * starts and finishes.
	 */
	private class LogoutRequestListener implements SessionEvents.LogoutListener {
		String error;

		public void setLogoutError(String error) {
			this.error = error;
		}
		/**
		 * Shows the busy state and arms onLogoutFinish to post problem 4 once the logout ends.
		 */
		public void onLogoutBegin() {
			MyLog.printLog(this, "onLogoutBegin");
			if (protocolListener != null) protocolListener.startRequest(true, "Login out...");
			expectingLogoutError = true;
			mFbConnect.logout(AppGenManager.getInstance());
		}

		/**
		 * Posting code 4 with force can restart with the trusted key, and expectingFBLogin makes
		 * the next successful auth report that it came after this logout.
		 */
		public void onLogoutFinish() {
			if (expectingLogoutError){
				if (protocolListener != null) protocolListener.stopRequest();

				Exception err = new Exception("API onLogoutFinish:\n"+error);
				postProtocolProblem(
						"You're not connected to Facebook.\nPlease press the Re-connect button in order to login.",
						4, false, err, true, true);
				expectingLogoutError = false;
				expectingFBLogin = true;
			}
		}
	}

	public String getFacebookToken() {
		return mFbConnect.getFacebook().getAccessToken();
	}
	
	public FBConnect getFBconnect(){
		return mFbConnect;
	}
    
    public boolean isLoggedinFBWithTrusted() {
        return loggedinFBWithTrusted;
    }
	
	public String getFbUid(){
		return mFbConnect.getFbUid();
	}
	/**
	 * Clearing startRequestTime pauses the request timeout scan while the Facebook flow runs; game
	 * settings must already be loaded, since they supply the single sign-on flag.
	 */
	public void fbConnect(Activity activity, ActivityRequestListener meRequest, boolean mustAuthorize, String... permitions) {
		startRequestTime = NO_TIME;
		mFbConnect.login(activity, meRequest,
				AppGenManager.getInstance().getDB().getGameSettingsData().facebookSingleSignOn, mustAuthorize, permitions);
	}
	
	/**
	 * Also pauses the timeout scan before the request starts.
	 */
	public void fbAsyncRequest(String graphPath, AsyncFacebookRunner.RequestListener listener){
		startRequestTime = NO_TIME;
		mFbConnect.request(graphPath, listener);
	}

	//*************************************************

    private boolean isInAppBillingSupported(Activity activity) {
    	// Platform SDK levels below 4 are reported as unsupported without touching the billing
    	// service.
    	return (Integer.parseInt(android.os.Build.VERSION.SDK) < 4) ? false : initInAppBilling(activity);
    }
    
    public int getInAppBillingSupport(Activity activity){
    	// Returns one of the IN_APP_BILLING_* values; the handler decides whether the market needs
    	// an update.
    	return isInAppBillingSupported(activity) ? (mDragonInnAppHandler.isMarketVersionNeedUpdate() ? IN_APP_BILLING_SUPPORTED_NEED_UPDATE : IN_APP_BILLING_SUPPORTED) : IN_APP_BILLING_NOT_SUPORTED;
    }
    
    /**
     * The billing objects are reused for the same activity; for a different one the old service is
     * unbound and its handler unregistered before new ones are created and registered.
     */
    private boolean initInAppBilling(Activity activity){
    	if (Integer.parseInt(android.os.Build.VERSION.SDK) < 4) return false;
    	boolean needNewInstance = true;
        if (inAppServiceActivity != null){
        	if (inAppServiceActivity != activity){
        		mBillingService.unbind();
        		if (mDragonInnAppHandler != null) ResponseHandler.unregister(mDragonInnAppHandler);
        	}else{
        		needNewInstance = false;
        	}
        }
        if (needNewInstance){
        	inAppServiceActivity = activity;
        	mDragonInnAppHandler = new DragonInAppHandler(inAppServiceActivity, this);
        	mBillingService = new BillingService();
        	mBillingService.setContext(inAppServiceActivity);
        	ResponseHandler.register(mDragonInnAppHandler);
        }
        boolean result = mBillingService.checkBillingSupported();
        if (!result) MyLog.printLog(this, "InApp Problem - CANNOT_CONNECT");
        return result;
    }

    public void inAppPurchaseRequest(Activity activity, String productId, String devPayLoad) {
    	// A rejected purchase request is reported to the listener as an internal message of type
    	// 2.
    	if (isInAppBillingSupported(activity) && !mBillingService.requestPurchase(productId, devPayLoad)){
    		sendInternalInAppMsg(2);
    	}
    }
    
    public void sendInternalInAppMsg(int msgType){
    	listenerDataObjectReciver(new DataObject[]{new InAppInternalPaymentData(getEnumWrapper("InternalInAppMsg"), msgType)});
    }
    
    public void restoreGoogleTransactions(Activity activity){
    	if (isInAppBillingSupported(activity)) mBillingService.restoreTransactions();
    }
    
    /**
     * Runs from subscribeListener and on every pinger tick with a session. A restore is due when
     * the waiting key is older than 30000 ms or ResponseHandler has orders; the listener must then
     * be an Activity. When no restore is due the service is unbound.
     */
    private void checkInAppRestore(){
    	if (protocolListener != null){
			String longDelay = AppGenManager.getInstance().getDB().getStringValue("InApp Restore Waiting Delay");
			
			boolean waitingForInapp = longDelay != null && (System.currentTimeMillis() - Long.parseLong(longDelay)) > 30000L;
			boolean needInApp = waitingForInapp || ResponseHandler.isOrdersExists;

			if (needInApp && (mBillingService == null || inAppServiceActivity == null)) initInAppBilling((Activity)protocolListener);
			
			if (mBillingService != null && inAppServiceActivity != null){
				if (needInApp){
					// A listener other than the bound activity gets a fresh billing binding before
					// restoring.
					if (protocolListener != inAppServiceActivity){
						mBillingService.unbind();
						initInAppBilling((Activity)protocolListener);
					}
					MyLog.printLog(this, "onInAppListenerSubscribe", "RestoreTransaction");
					mBillingService.restoreTransactions();
				}else mBillingService.unbind();
			}
		}
    }
    
    //********Dragon App Settings*******
    
    protected boolean sendOfflineMessages(String type){
    	// Offline mode answers only settings, login and account requests with canned responses;
    	// any other type returns false and gets no reply.
    	boolean handled = true;
    	if (type.equals("GetGameSettings")){
    		sendTestMessage("~Type=GameSettings|UtcServerTime=1314111287310|BaseDownloadUrl=http://img.game.example/Android/XXLarge/|ChatActive=True|CreditCardClearanceMethod=4|TranslationVersion=1|FacebookActive=True|FacebookApplicationId=YOUR_FACEBOOK_APP_ID|FacebookLoginDays=1|FacebookSingleSignOn=True|FAQLink=http://www.game.example/faq.html|GoodsVersion=2|HelpUrl=http://m.game.example/LiveHoldem|LoggerUrl=http://cl.game.example/Default.aspx?client%3D1@AndroidMobile@Google|MessageTimeOut=20000|PostToMarketActive=False|RateUsActive=True|RateUsText=If you enjoy our game, please take the time to rate & feedback us on the Android Market.\nThis will allow us to continue providing you with the best gameplay on our free Poker application.|RateUsTitle=Please rate us|ShareDownloadUri=http://www.game.example/DownloadApk.aspx?ClientName%3D{CLIENTNAME}&ExternalId%3D{EXTERNALID}|ShareMailSubject=Play Live Holdem Poker Pro against me|ShareTitle=Share Live Holdem Pro via|SupportLink=http://www.game.example/support/?ExternalId%3D{EXTERNALID}&SessionId%3D{SESSIONID}|TapjoyActive=False|PlatinumPort=9450|TournamentsActive=True|TournamentPort=9500|VersionDownloadUri=market://details?id%3Dcom.example.liveholdempro|WidgetHelpLink=http://m.game.example/liveholdem/widgethelp.aspx|YouTubeLink=http://www.youtube.com/watch?v%3DYOUR_VIDEO_ID|YouTubeLinkNotify=True|ZongActive=True|ComposeMessagesActive=True|IMMaxMessageLength=140|ScreenNameRegex=^(?!.* .* )[\\w ]{2,20}$|TrustFacebookConnect=True|MUId=1|MUIdServerIn=1314111287312|MUIdServerOut=1314111287312");
    	}else if(type.equals("Login")){
    		sendTestMessage("~Type=LoginInfo|LoginMethod=1|Signature=YOUR_SIGNATURE|SessionId=373d6591-ccdf-4792-9b86-6fd6f7363775|GameServerDisplayName=Server 1|NewConversations=0|Account.AccountId=79c6314c-c8c7-4b17-ad86-6bfbdb889942|Account.Name=Sample Player|Account.ImageUrl=http://graph.facebook.com/100000000000000/picture?type%3Dnormal|Account.Balance=3000|Account.Rank=1|Account.DiamondsBalance=0|Account.OnlineFriendsCount=0|Account.RegistrationProccess=25%25|Account.UpperExperienceLevel=100|Account.LowerExperienceLevel=0|Account.Experience=0|UtcServerTime=1320751625947|Popups0.Title=You have won|Popups0.Subtitle=a welcome bonus of 2,500 Battle coins!|Popups0.Text=Come back tomorrow for more coins!|Popups0.Type=1|Popups0.Buttons.~Count=0|Popups1.Title=You have just received|Popups1.Subtitle= 500 In-Game coins|Popups1.Text=For using Facebook Connect|Popups1.Type=1|Popups1.Buttons.~Count=0|DownloadGames.~Count=0|Popups.~Count=2|MUId=1320751595038_3|MUIdServerIn=1320751624479|MUIdServerOut=1320751625948|MUIdServerAlazBeginOut=1320751625948");
    		sendTestMessage("~Type=ServerPopup|Title=Great Job!|Subtitle=Your new position is #1|Text=You have passed 'yyyyy' on the leader board|ImageUrl=Avatars/default_small.png|Type=13|Buttons.~Count=0|MUIdServerAlazBeginOut=1320755572949");
    	}else if(type.equals("AccountInfo")){
    		sendTestMessage("~Type=AccountInfo|AccountId=5374dfd4-9722-4fba-8ce8-2e8abc779c91|Name=Live poker|ImageUrl=Avatars/avatar_male1_small.png|Balance=19980|DiamondsBalance=0|Rank=1|LastAchievement.Url=Goods/PlayerStatus/vip_small.png|LastAchievement.Description=VIP Player|RegistrationProccess=0%25|UpperExperienceLevel=49|LowerExperienceLevel=0|Experience=0|MUId=5|MUIdServerIn=1313592743769|MUIdServerOut=1313592743769");
    	}else{
    		handled = false;
    	}
    	return handled;
    }
    
    protected boolean sendOfflineListMessages(String listType){
    	// Offline mode answers only the virtual goods and server lists; other names return false.
    	boolean handled = true;
    	if (listType.equals("VirtualGoods")){
    		sendTestMessage("~Type=VirtualGoods|Elements.~Count=1|Elements0.TotalCount=16|Elements.TotalCount=1|Elements0.Goods.~Count=16|Elements0.ListCode=3|Elements0.Title=Foods|Elements0.StartIndex=0|Elements0.Goods0.Name=Icecream|Elements0.Goods0.Price=1|Elements0.Goods0.Currency=6|Elements0.Goods0.Id=25|Elements0.Goods0.SmallImageUrl=Goods/Foods/ice_cream_small.png|Elements0.Goods0.BigImageUrl=Goods/Foods/ice_cream_big.png|Elements0.Goods1.Name=Lemonade|Elements0.Goods1.Price=2|Elements0.Goods1.Currency=6|Elements0.Goods1.Id=3|Elements0.Goods1.SmallImageUrl=Goods/Drinks/drink_capirinha_small.png|Elements0.Goods1.BigImageUrl=Goods/Drinks/drink_capirinha_big.png|Elements0.Goods2.Name=Cranberry|Elements0.Goods2.Price=2|Elements0.Goods2.Currency=6|Elements0.Goods2.Id=10|Elements0.Goods2.SmallImageUrl=Goods/Drinks/drink_sotb_small.png|Elements0.Goods2.BigImageUrl=Goods/Drinks/drink_sotb_big.png|Elements0.Goods3.Name=Maki-sushi|Elements0.Goods3.Price=3|Elements0.Goods3.Currency=6|Elements0.Goods3.Id=27|Elements0.Goods3.SmallImageUrl=Goods/Foods/Maki-sushi_small.png|Elements0.Goods3.BigImageUrl=Goods/Foods/Maki-sushi_big.png|Elements0.Goods4.Name=Cookies|Elements0.Goods4.Price=30|Elements0.Goods4.Currency=5|Elements0.Goods4.Id=16|Elements0.Goods4.SmallImageUrl=Goods/Foods/Cookies_small.png|Elements0.Goods4.BigImageUrl=Goods/Foods/Cookies_big.png|Elements0.Goods5.Name=Lollipop|Elements0.Goods5.Price=30|Elements0.Goods5.Currency=5|Elements0.Goods5.Id=26|Elements0.Goods5.SmallImageUrl=Goods/Foods/lollipop_small.png|Elements0.Goods5.BigImageUrl=Goods/Foods/lollipop_big.png|Elements0.Goods6.Name=AppleJuice|Elements0.Goods6.Price=50|Elements0.Goods6.Currency=5|Elements0.Goods6.Id=2|Elements0.Goods6.SmallImageUrl=Goods/Drinks/drink_brown_ale_small.png|Elements0.Goods6.BigImageUrl=Goods/Drinks/drink_brown_ale_big.png|Elements0.Goods7.Name=Cupcake|Elements0.Goods7.Price=50|Elements0.Goods7.Currency=5|Elements0.Goods7.Id=17|Elements0.Goods7.SmallImageUrl=Goods/Foods/Cupcake_small.png|Elements0.Goods7.BigImageUrl=Goods/Foods/Cupcake_big.png|Elements0.Goods8.Name=Croissant|Elements0.Goods8.Price=95|Elements0.Goods8.Currency=5|Elements0.Goods8.Id=20|Elements0.Goods8.SmallImageUrl=Goods/Foods/croissant_small.png|Elements0.Goods8.BigImageUrl=Goods/Foods/croissant_big.png|Elements0.Goods9.Name=Soda|Elements0.Goods9.Price=100|Elements0.Goods9.Currency=5|Elements0.Goods9.Id=18|Elements0.Goods9.SmallImageUrl=Goods/Foods/CocaCola_small.png|Elements0.Goods9.BigImageUrl=Goods/Foods/CocaCola_big.png|Elements0.Goods10.Name=Sodalight|Elements0.Goods10.Price=100|Elements0.Goods10.Currency=5|Elements0.Goods10.Id=19|Elements0.Goods10.SmallImageUrl=Goods/Foods/ColaDiet_small.png|Elements0.Goods10.BigImageUrl=Goods/Foods/ColaDiet_big.png|Elements0.Goods11.Name=RootBeer|Elements0.Goods11.Price=100|Elements0.Goods11.Currency=5|Elements0.Goods11.Id=11|Elements0.Goods11.SmallImageUrl=Goods/Drinks/drink_stout_small.png|Elements0.Goods11.BigImageUrl=Goods/Drinks/drink_stout_big.png|Elements0.Goods12.Name=Doughnut|Elements0.Goods12.Price=150|Elements0.Goods12.Currency=5|Elements0.Goods12.Id=21|Elements0.Goods12.SmallImageUrl=Goods/Foods/doughnut_small.png|Elements0.Goods12.BigImageUrl=Goods/Foods/doughnut_big.png|Elements0.Goods13.Name=Fries|Elements0.Goods13.Price=220|Elements0.Goods13.Currency=5|Elements0.Goods13.Id=22|Elements0.Goods13.SmallImageUrl=Goods/Foods/fries_small.png|Elements0.Goods13.BigImageUrl=Goods/Foods/fries_big.png|Elements0.Goods14.Name=LimeJuice|Elements0.Goods14.Price=300|Elements0.Goods14.Currency=5|Elements0.Goods14.Id=12|Elements0.Goods14.SmallImageUrl=Goods/Drinks/drink_vodka_tonik_small.png|Elements0.Goods14.BigImageUrl=Goods/Drinks/drink_vodka_tonik_big.png|Elements0.Goods15.Name=YogurtDrink|Elements0.Goods15.Price=350|Elements0.Goods15.Currency=5|Elements0.Goods15.Id=14|Elements0.Goods15.SmallImageUrl=Goods/Drinks/drink_white_russian_small.png|Elements0.Goods15.BigImageUrl=Goods/Drinks/drink_white_russian_big.png|Elements0.Goods16.Name=Hotdog|Elements0.Goods16.Price=350|Elements0.Goods16.Currency=5|Elements0.Goods16.Id=24|Elements0.Goods16.SmallImageUrl=Goods/Fo");
    	}else if(listType.equals("Servers")){
    		sendTestMessage("~Type=List|~Name=Servers|Elements0.Name=Magic 2|Elements0.Address=203.0.113.1|Elements0.Port=9400|Elements1.Name=Magic 3|Elements1.Address=203.0.113.2|Elements1.Port=9400|Elements2.Name=Server 4|Elements2.Address=203.0.113.3|Elements2.Port=9400|Elements3.Name=Magic 5|Elements3.Address=203.0.113.4|Elements3.Port=9400|Elements.~Count=4|MUId=9|MUIdServerIn=1313986289204");
    	}else{
    		handled = false;
    	}
    	return handled;
    }
    
    /**
     * Returns the value of the first "~Name" field, for example "Servers" from
     * "~Type=GetList|~Name=Servers|Count=10", or null when there is none.
     */
    private String getListType(String message){
    	String[] values = message.split("\\|");
    	for (int i=0;i<values.length;i++){
    		String[] keyValue = values[i].split("=");
    		if(keyValue[0].equals("~Name")){
    			return keyValue[1];
    		}
    	}
    	return null;
    }
    
    /**
     * Feeds text through stringProtocolResponse as if it came from the server, so it is parsed on
     * the response thread like any real reply.
     */
    public void sendTestMessage(String message){
    	message = message.trim();
    	StringProtocolBundle spb = new StringProtocolBundle(0);
    	spb.setMessage(message+"|MUId="+messageId);
    	stringProtocolResponse(new StringProtocolBundle[]{spb});
    }
    /**
     * Hook for subclasses to add locale fields; the flag is true only for login messages.
     */
    protected void addLocaleDataToMessage(StringProtocol message,boolean LoginMsg){}
	
	protected void setLoginSource(int loginSourceType){
		this.loginSourceType = loginSourceType;
	}
	
	/**
	 * Default launch handling always reports the application as the login source.
	 */
	protected synchronized void checkAndSetLaunchSettings() {
		setLoginSource(LOGIN_SOURCE_APPLICATION);
	}
    
	// Login source flags
	public static final int LOGIN_SOURCE_APPLICATION = 0;
	/**
	 * Values sent as LoginSource; LOGIN_SOURCE_DEFAULT makes login resolve the source first.
	 */
	public static final int LOGIN_SOURCE_WIDGET = 1;
	public static final int LOGIN_SOURCE_INBOX_NOTIFICATION = 2;
	public static final int LOGIN_SOURCE_SERVER_NOTIFICATION = 3;
	public static final int LOGIN_SOURCE_DEFAULT = -1;
	
	public static final int LOGIN_METHOD_NONE = -1;
	/**
	 * Values sent as LoginMethod and RegisterMethod and stored with the login details;
	 * InitProcess.run chooses its login path by them.
	 */
	public static final int LOGIN_METHOD_REGULAR = 0;
	public static final int LOGIN_METHOD_FACEBOOK = 1;
	public static final int LOGIN_METHOD_GUEST = 2;
	public static final int LOGIN_METHOD_CHANGE_LOGIN_NAME = 3;

	public static final String SOURCE_KEY_LOGIN = "LoginSource";
	public static final String SOURCE_KEY_NEED_TO_CLAIM = "SourceNeedToClaim";

    //In App ****************************

	public static final int IN_APP_BILLING_NOT_SUPORTED = 0;
	/**
	 * Return values of getInAppBillingSupport.
	 */
	public static final int IN_APP_BILLING_SUPPORTED = 1;
	public static final int IN_APP_BILLING_SUPPORTED_NEED_UPDATE = 2;
	
}
