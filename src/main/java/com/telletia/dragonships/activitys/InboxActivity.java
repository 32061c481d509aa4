/*
 * Runs a messaging inbox with two modes: a list of conversations, and one conversation thread with
 * a reply bar. Requests go out through the AppManager API. Replies arrive as DataObjects in
 * dataObjectReceiver, which only forwards them as handler messages, and MyHandler applies them to
 * the two adapters on the handler's thread. screenMode decides which adapter the list shows and
 * what clearData, reloadList and onBackKey do, while lastConversation holds the open thread.
 * Avatars are cached by URL in the conversation adapter and filled asynchronously by
 * UrlBitmapFactory callbacks; the new-conversations count is kept in DataStoredManager.
 */
package com.telletia.dragonships.activitys;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.BuddyUpdateData;
import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.Data.GameSettingsData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.dragonships.protocol.EnumWrapper;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.ConversationData;
import com.telletia.infra.protocol.dataobjects.ConversationMessageData;
import com.telletia.infra.protocol.dataobjects.ConversationsObjectList;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.DeleteConversationData;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.components.EnhancedTextView;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * initContentView and initLayout are overridden to build the screen; dataObjectReceiver and
 * dispose extend the base behaviour and pass unhandled types to the superclass.
 */
public class InboxActivity extends ApplicationActivity {

	
	// Constant keys variables used as extras for the launching intent
	public final static int SCREEN_MODE_CONVERSATIONS_LIST = 0;
	/**
	 * Values for the mode extra; setScreenMode, clearData and reloadList do nothing for any other
	 * value, and onBackKey then finishes the activity.
	 */
	public final static int SCREEN_MODE_CONVERSATION = 1;

	/**
	 * Intent extra keys; the three buddy extras take effect only when all are present, and
	 * initLayout then builds lastConversation from them so the activity can open straight into
	 * that thread.
	 */
	public final static String buddyIdTag = "buddyId";
	public final static String buddyNameTag = "buddyName";
	public final static String buddyUrlTag = "buddyUrl";
	public final static String mode = "mode";
	
	
	
	public static final int MAX_ITEM_LIST_COUNT = 25;
	public static final int MAX_TABS_COUNT = 3;

	// Message handler types identifiers
	protected static final int MSG_SET_CONVERSATION_LIST = 0;
	protected static final int MSG_SET_MESSAGES_LIST = 1;
	protected static final int MSG_RELOAD_LIST = 2;
	protected static final int MSG_CONVERSATION_UPDATE = 3;
	protected static final int MSG_DELETE_CONVERSATION = 4;
	protected static final int MSG_DOWNLOAD_BITMAP = 5;
	protected static final int MSG_UPDATE_PLAYER_IMAGE = 6;
	protected static final int MSG_BUDDY_UPDATE = 7;

	// Message Handler
	private Handler mHandler;
	
	/**
	 * ListView whose adapter setScreenMode swaps between conversationAdapter and messagesAdapter.
	 */
	private ListView list;
	/**
	 * Conversation open in SCREEN_MODE_CONVERSATION, or the one given by intent extras;
	 * setScreenMode nulls it on return to the list, so null means there is no thread to fetch or
	 * reply to.
	 */
	private ConversationData lastConversation;
	/**
	 * Current mode; clearData, reloadList, onBackKey and the handler all branch on it, so it must
	 * be set through setScreenMode before they run.
	 */
	private int screenMode;
	/**
	 * Screen size in pixels from BmpResourceManager, set in setSizeOfLayout; every proportional
	 * size, including MessagesAdapter's row widths, reads these, so they are zero until that call.
	 */
	private float screenWidth;
	private float screenHeight;

	// header
	private EnhancedTextView buddyBtn;
	/**
	 * Opens the player list; shared by buddyBtn and the empty-list link. It must be assigned
	 * before setSizeOfLayout, because renderBuddyBtn installs it on the button.
	 */
	private View.OnClickListener goTobuddyListListener;

	// Conversation lists
	private ConversationsAdapter conversationAdapter;

	// Conversation
	private LinearLayout replyLayout;
	private EditText replyET;
	private Button sendReply;
	private MessagesAdapter messagesAdapter;

	// Title
	private TextView title;
	private ImageView playerTitleImage;

	// Size attrs
	private static final float textPaddingPercentage = 0.007f;
	/**
	 * Widths of the reply field and send button as fractions of the screen width. They are static
	 * and initAttrs overwrites them with 0.8 and 0.2 on small and medium screens, so the new
	 * values stay for later instances in the same process.
	 */
	private static float editTextBoxPercentage = 0.888f;
	private static float replyBtnPercentage = 0.111f;
	/**
	 * Height of the top back button, stored by renderBackBtn and used by renderBuddyBtn as the
	 * buddy button's height.
	 */
	private int backBtnHeight;

	// Empty List View
	private LinearLayout emptyListLayout;
	private TextView emptyListMsg;
	/**
	 * Underlined link in the empty view; initEmptyLayout fills it and points it at
	 * goTobuddyListListener.
	 */
	private TextView emptyListBtn;

	/**
	 * Stored-data manager fetched in initLayout; IsInboxMessagingActive reads this field and
	 * treats null as messaging disabled.
	 */
	DataStoredManager db = null;
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.inbox_list_layout);
	}

	@Override
	protected void initLayout() {
		// renderBackBtn comes first because it records backBtnHeight, which renderBuddyBtn needs
		// when setSizeOfLayout calls it.
		renderBackBtn();
		((ImageView) findViewById(R.id.MainBg)).setImageBitmap(AppManager
				.getInstance().getBackgroundBitmap());
		list = (ListView) findViewById(android.R.id.list);
		db = AppManager.getInstance().getDB();
		emptyListLayout = (LinearLayout) findViewById(android.R.id.empty);
		emptyListMsg = (TextView) emptyListLayout
				.findViewById(R.id.EmptyListMsg);
		emptyListBtn = (TextView) emptyListLayout
				.findViewById(R.id.EmptyListBtn);
		// The ListView shows emptyListLayout by itself whenever the attached adapter's count is
		// zero.
		list.setEmptyView(emptyListLayout);
		
		playerTitleImage = (ImageView) findViewById(R.id.PlayerImage);

		// Header.
		title = (TextView) findViewById(com.facebook.android.R.id.Title);
		buddyBtn = (EnhancedTextView) findViewById(R.id.BuddyBtn);

		// A cap of 140 characters applies when no game settings are stored; otherwise the
		// settings' iMMaxMessageLength replaces it.
		int maxMessageLength = 140;
		GameSettingsData gsd = db.getGameSettingsData();
		if (gsd != null) {
			maxMessageLength = gsd.iMMaxMessageLength;
		}
		// Send message area
		replyLayout = (LinearLayout) findViewById(R.id.NewMessagelayout);
		replyET = (EditText) findViewById(R.id.EditText);
		// The LengthFilter cuts typed or pasted text at maxMessageLength characters.
		replyET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxMessageLength) });
		replyET.setHint(db.getTranslation("CHAT_CLICK_HERE"));
		
		// The IME shows a Done key; onEditorAction below treats it, or an Enter key event, as a
		// send.
		replyET.setImeOptions(EditorInfo.IME_ACTION_DONE);
	
		// With messaging disabled, TYPE_NULL keeps the soft keyboard from opening, and the touch
		// listener shows the explanation dialog instead.
		if(!IsInboxMessagingActive())
			replyET.setInputType(InputType.TYPE_NULL); 
		else
			replyET.setInputType(InputType.TYPE_CLASS_TEXT);
		
		replyET.setOnEditorActionListener(new TextView.OnEditorActionListener()		{
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendReplyMessage();
				}
				// Returning false leaves the default editor action handling in place after the
				// send.
				return false;
			}

		});
		replyET.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch (View v, MotionEvent event) {
				// Only ACTION_DOWN is checked, so the alert appears once per touch, not on every
				// move event.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(!IsInboxMessagingActive()){
					   
						AlertDialog.Builder builder = new AlertDialog.Builder(replyET.getContext());
						   builder.setMessage(db.getTranslation("INBOX_ALERT"))
			               .setCancelable(true)
			               .setPositiveButton(db.getTranslation("BUTTON_OK"), new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                        dialog.cancel();
			                   }
			               });
			        AlertDialog alert = builder.create();
			        alert.show();
			        // Consuming the touch keeps the EditText from taking focus while messaging is
			        // disabled.
			        return true;
					}
				}
				// When messaging is active the touch is passed on, so the field focuses normally.
				return false;
			}
		});
		sendReply = (Button) findViewById(R.id.ReplyBtn);
		sendReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sendReplyMessage();
			}
		});

		
		 // Both the Category and CategoryCode extras are set to 1 for PlayerInfoListActivity, and
		 // AppManager performs the switch.
		 goTobuddyListListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(mActivity, PlayerInfoListActivity.class);
				i.putExtra("Category", 1);
				i.putExtra("CategoryCode", 1);
				AppManager
					.getInstance().setActivity(mActivity, i, mActivity, null, true);
			}
		};
        
		// initAttrs runs before setSizeOfLayout because setSizeOfLayout reads the width fractions
		// that initAttrs may change.
		initAttrs();
		setSizeOfLayout();

		// Get Starting screen mode
		int conMode = getIntent().getIntExtra(InboxActivity.mode, SCREEN_MODE_CONVERSATIONS_LIST);
		String buddyId = getIntent().getStringExtra(InboxActivity.buddyIdTag);
		String buddyName = getIntent().getStringExtra(InboxActivity.buddyNameTag);
		String buddyUrl = getIntent().getStringExtra(InboxActivity.buddyUrlTag);
		if(buddyId!=null && buddyName!=null && buddyUrl!=null){		
			lastConversation = new ConversationData(buddyId, buddyUrl,buddyName);
		}
		
		// The adapters are built only after setSizeOfLayout, because MessagesAdapter's constructor
		// derives its row widths from screenWidth, which is still zero before it. Example:
		// screenWidth 480 gives rows from 192 to 432 pixels wide.
		conversationAdapter = new ConversationsAdapter();
		messagesAdapter = new MessagesAdapter();
		// If the mode is a conversation but the buddy extras were incomplete, lastConversation
		// stays null: the title shows the default avatar and reloadList requests nothing.
		setScreenMode(conMode);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the thread running onCreate, so every message posted by dataObjectReceiver or
		// the bitmap callback is handled on that thread, where views may be changed.
		mHandler = new MyHandler();
	}

	/**
	 * Sends only non-blank text, and only when a conversation is open; the field is cleared and
	 * the keyboard hidden in every case. Nothing is appended to the message list here, because
	 * rows change only through handler messages.
	 */
	private void sendReplyMessage() {
		String message = replyET.getEditableText().toString();
		if (message != null && message.trim().length() > 0
				&& lastConversation != null) {
			AppManager.getInstance().getApi()
					.newConversationMessage(lastConversation.buddyId, message);
		}
		replyET.setText(null);
		hideKeyboard(replyET);
	}

	/**
	 * Uses the field's window token; flag 0 hides the keyboard whether it was shown explicitly or
	 * implicitly.
	 */
	private void hideKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Service.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Attaches the adapter for the given mode and shows or hides the header button, reply bar and
	 * title avatar to match. It only rearranges views; callers follow it with reloadList to fetch
	 * the new mode's data, as openConversation and onBackKey do.
	 */
	private void setScreenMode(int screenMode) {
		this.screenMode = screenMode;
		switch (screenMode) {
		case SCREEN_MODE_CONVERSATIONS_LIST:
			list.setPadding(0, 0, 0, 0);
			buddyBtn.setVisibility(View.VISIBLE);
			replyLayout.setVisibility(View.GONE);
			playerTitleImage.setVisibility(View.GONE);
			// Leaving a thread forgets it, so replies and conversation reloads have no target
			// until openConversation sets it again.
			lastConversation=null;
			list.setAdapter(conversationAdapter);
			break;
		case SCREEN_MODE_CONVERSATION:
			// The top gap is 2% of screen height, e.g. 16 pixels on an 800-pixel screen.
			int topPadding = (int) (screenHeight*0.02);
			list.setPadding(0, topPadding, 0, 0);
			replyLayout.setVisibility(View.VISIBLE);
			buddyBtn.setVisibility(View.GONE);

			Bitmap playerImage;
			// Without a known conversation the default avatar is shown; otherwise the cached or
			// requested image is used, and a later download replaces it via MSG_DOWNLOAD_BITMAP.
			if(lastConversation==null){
				playerImage = AppManager.getInstance().getDefaultAvatar();
			}
			else{
				playerImage = getImageFromUrlBitmapFactory(lastConversation.imageUrl);
			}
			playerTitleImage.setImageBitmap(playerImage);
			playerTitleImage.setVisibility(View.VISIBLE);
			list.setAdapter(messagesAdapter);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground clears and refetches the current mode's data.
		reloadList();
	}

	@Override
	public void dispose()
	{
		super.dispose();
		conversationAdapter.conversationsVector.clear();
		// Passing null makes clearBitmapData recycle every cached avatar except the shared default
		// avatar, which the cache may hold under several URLs and which AppManager still hands
		// out.
		clearBitmapData(null);
		clearData();
	}
	
	
	@Override
	protected void setBackScreenButton() {
		// The on-screen back button follows the same path as the hardware back key.
		Button backBtn = (Button) findViewById(R.id.BackBtnTop);
		if (backBtn != null) {
			backBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackKey();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		// Back is always consumed here: in a thread it returns to the list, otherwise onBackKey
		// finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			onBackKey();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	private void onBackKey() {
		switch (screenMode) {
		case SCREEN_MODE_CONVERSATION:
			// setScreenMode must run before reloadList, since reloadList and clearData branch on
			// screenMode; in the reverse order the thread's messages would be refetched instead of
			// the conversations.
			setScreenMode(SCREEN_MODE_CONVERSATIONS_LIST);
			reloadList();
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Clears the current mode's rows and title first, so stale items vanish before the
	 * asynchronous reply arrives and the set methods can simply append. In conversation mode
	 * nothing is requested while lastConversation is null.
	 */
	private void reloadList() {
		clearData();
		switch (screenMode) {
		case SCREEN_MODE_CONVERSATIONS_LIST:
			AppManager.getInstance().getApi()
					.getList("Conversations", -1, -1, -1, true, true);
			break;
		case SCREEN_MODE_CONVERSATION:
			if (lastConversation != null) {
				AppManager.getInstance().getApi()
						.getConversationMessages(lastConversation.buddyId);
			}
			break;
		}
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean handled = true;
		EnumWrapperGen ew = obj.getEWrapper();

		// Type 0 carries generic protocol data, type 1 game specific data
		if (ew.getType() == 0) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			switch (genType) {
			case INIT:
				// Any login result other than code 1 triggers a fresh load of the current list.
				if (((InitData) obj).loginCode != 1) {
					mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				}
				break;
			case LIST_CONVERSATIONS:
				Message.obtain(mHandler, MSG_SET_CONVERSATION_LIST, obj)
						.sendToTarget();
				break;
			case LIST_CONVERSATION_MESSAGES:
				Message.obtain(mHandler, MSG_SET_MESSAGES_LIST, obj)
						.sendToTarget();
				break;
			case NEW_CONVERSATION_MESSAGE:
				Message.obtain(mHandler, MSG_CONVERSATION_UPDATE, obj)
						.sendToTarget();
				break;
			case DELETE_CONVERSATION:
				Message.obtain(mHandler, MSG_DELETE_CONVERSATION, obj)
						.sendToTarget();
				break;
			default: {
				handled = super.dataObjectReceiver(obj);
				break;
			}
			}
		} else if (ew.getType() == 1) {
			// Game-specific types use the EnumWrapper enum instead of EnumWrapperGen, so this cast
			// depends on the type check above.
			EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) obj
					.getEWrapper().getEnum();
			switch (gameType) {
			case BUDDY_UPDATE:
				// A buddy update removes that buddy's conversation row through deleteConversation.
				Message.obtain(mHandler, MSG_BUDDY_UPDATE, obj).sendToTarget();
				break;
			default: {
				handled = super.dataObjectReceiver(obj);
				break;
			}
			}
		} else {
			handled = super.dataObjectReceiver(obj);
		}
		return handled;
	}

	/**
	 * Appends the received conversations to the adapter and relies on reloadList having cleared
	 * the vector first, or rows would be duplicated. A null or empty array clears the view and
	 * fills the empty-view texts instead.
	 */
	private void setConversationList(ConversationData[] array) {
		if(array==null || array.length==0){
			clearData();
			initEmptyLayout();
		}
		

		else {
			for (int i = 0; i < array.length; i++) {
				conversationAdapter.conversationsVector.add(array[i]);
			}
			conversationAdapter.notifyDataSetChanged();
		}
		// A one-pixel divider separates conversation rows; message mode sets it back to zero.
		if(screenMode==SCREEN_MODE_CONVERSATIONS_LIST){
			list.setDividerHeight(1);
		}

		
	}

	/**
	 * Fills the empty view's message and link from translations, with newline markers parsed by
	 * AppGenUtils.
	 */
	private void initEmptyLayout(){
		// Empty view init 
		DataStoredManager db = AppManager.getInstance().getDB();

		String text = db.getTranslation("EMPTY_CONV_LIST");
		text = AppGenUtils.parseNewLine(text);
		emptyListMsg.setText(text);
		String clickText = db.getTranslation("CLICK_EMPTY_CONV_LIST");
		// The leading newline puts the link text on its own line below the message.
		clickText = AppGenUtils.parseNewLine("\n" + clickText);
		SpannableString click = new SpannableString(clickText);
		// The underline spans the whole text, from index 0 to its length.
		click.setSpan(new UnderlineSpan(), 0, click.length(), 0);
		emptyListBtn.setText(click);
		emptyListBtn.setOnClickListener(goTobuddyListListener);
	}
	
	/**
	 * Rebuilds the thread: a separator entry built from a message's time is inserted before each
	 * message whose day is later than the previous message's day. The reply button reads Send for
	 * an empty thread and Reply otherwise.
	 */
	private void setMessagesList(ConversationMessageData[] array) {
		DataStoredManager db = AppManager.getInstance().getDB();
		if(array==null || array.length==0){
			clearData();
			sendReply.setText(db.getTranslation("BUTTON_SEND"));
		}
		else {
			
			Calendar last = Calendar.getInstance();
			Calendar nowTime = Calendar.getInstance();
			// lastTime starts at zero, the epoch, so the first message normally gets a separator
			// because its year is later.
			long lastTime = 0l;

			
			for (int i = 0; i < array.length; i++) {
				last.setTimeInMillis(lastTime);
				nowTime.setTimeInMillis(array[i].messageTime);
				
				// Example: messages at 10:00 and 15:00 on one day, then 09:00 the next day, give
				// separator, message, message, separator, message; the last pair differs only in
				// DAY_OF_MONTH, which is greater. Changes of month or year are caught by their own
				// checks.
				if(nowTime.get(Calendar.YEAR)>last.get(Calendar.YEAR) ||
						nowTime.get(Calendar.MONTH)>last.get(Calendar.MONTH) ||
						nowTime.get(Calendar.DAY_OF_MONTH)>last.get(Calendar.DAY_OF_MONTH))
				{
					messagesAdapter.messagesVector.add(new ConversationMessageData(nowTime.getTime()));
				}
				
				messagesAdapter.messagesVector.add(array[i]);
				// Only real messages set lastTime; separator entries are never compared against.
				lastTime = array[i].messageTime;
			}

			messagesAdapter.notifyDataSetChanged();
			sendReply.setText(db.getTranslation("BUTTON_REPLY"));
		}
		// The title shows the buddy's screen name whether or not the thread is empty.
		if(	lastConversation!=null){
			title.setText(lastConversation.screenName);
		}
		if(screenMode==SCREEN_MODE_CONVERSATION){
		    // Scrolls to the newest, last entry and hides dividers so bubbles and separators stack
		    // without lines.
		    list.setSelection(messagesAdapter.getCount()-1);
		    list.setDividerHeight(0);
		}
		
	}

	/**
	 * In list mode any new message refetches the whole list, which updates previews and new flags.
	 * In a thread, a message is appended only if its buddyId matches the open conversation; others
	 * are ignored here.
	 */
	private void setConversationUpdate(ConversationMessageData cmd) {
		switch (screenMode) {
		case SCREEN_MODE_CONVERSATIONS_LIST:
			reloadList();
			break;
		case SCREEN_MODE_CONVERSATION:
			if (lastConversation != null
					&& cmd.buddyId.equals(lastConversation.buddyId)) {
				// When there are earlier entries, the new message's day is compared with the last
				// entry's messageTime, using the same checks as setMessagesList, to decide whether
				// to add a separator.
				if(!messagesAdapter.messagesVector.isEmpty()){
				    Calendar last = Calendar.getInstance();
					Calendar nowTime = Calendar.getInstance();
					last.setTimeInMillis(messagesAdapter.messagesVector.lastElement().messageTime);
					nowTime.setTimeInMillis(cmd.messageTime);
					
					if(nowTime.get(Calendar.YEAR)>last.get(Calendar.YEAR) ||
							nowTime.get(Calendar.MONTH)>last.get(Calendar.MONTH) ||
							nowTime.get(Calendar.DAY_OF_MONTH)>last.get(Calendar.DAY_OF_MONTH))
					{
						messagesAdapter.messagesVector.add(new ConversationMessageData(nowTime.getTime()));
					}
				}
				messagesAdapter.messagesVector.add(cmd);
				messagesAdapter.notifyDataSetChanged();
				list.setSelection(messagesAdapter.getCount() - 1);
				DataStoredManager db = AppManager.getInstance().getDB();
				// A new message from the buddy belongs to the open conversation, so the stored
				// new-conversations count is lowered at once. Like openConversation, this
				// decrement is clamped at zero.
				if (!db.isMyAccount(cmd.senderId) && db.getNewConversationsCount() > 0)
					db.setNewConversationsCount(db.getNewConversationsCount()-1);
				// The open thread is marked through the API with status true as soon as a message
				// is shown in it.
				AppManager.getInstance().getApi().markConversationStatus(lastConversation.buddyId, true);
				// A non-empty thread now shows Reply on the button.
				sendReply.setText(db.getTranslation("BUTTON_REPLY"));
			}
			break;
		}
	}

	/**
	 * Removes the first conversation whose buddyId matches, then stops; an unknown buddy leaves
	 * the list as it is. buddyId must not be null, since equals is called on it. If the removed
	 * row was marked new, the stored new-conversations count is lowered by one.
	 */
	public void deleteConversation(String buddyId) {
		for (int i = 0; i < conversationAdapter.conversationsVector.size(); i++) {
			ConversationData conversation = conversationAdapter.conversationsVector
					.elementAt(i);
			if (buddyId.equals(conversation.buddyId)) {
				conversationAdapter.conversationsVector.removeElementAt(i);
				conversationAdapter.notifyDataSetChanged();
				if(conversation.isNew){
					DataStoredManager db = AppManager.getInstance().getDB();
					db.setNewConversationsCount(db.getNewConversationsCount()-1);
				}
				break;
			}
		}

	}

	/**
	 * Empties only the current mode's adapter and resets the title, to the translated MESSAGES
	 * heading in list mode and to an empty string in a thread; the other adapter keeps its rows.
	 */
	public void clearData() {
		switch (screenMode) {
		case SCREEN_MODE_CONVERSATIONS_LIST:
			title.setText(AppManager.getInstance().getDB().getTranslation("MESSAGES"));
			conversationAdapter.conversationsVector.clear();
			conversationAdapter.notifyDataSetChanged();

			break;
		case SCREEN_MODE_CONVERSATION:
			title.setText("");
			messagesAdapter.messagesVector.clear();
			messagesAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Does anything only when the argument is null: every cached bitmap except the default avatar
	 * is then recycled. The default avatar is skipped because the cache stores that one shared
	 * bitmap as a placeholder for each URL whose image did not come back at once.
	 */
	private void clearBitmapData(final Vector<ConversationData> removeData) {
		
		if (removeData == null) {
			Enumeration<Bitmap> values = conversationAdapter.avatarHttpRequest
					.elements();
			while (values.hasMoreElements()) {
				Bitmap b = values.nextElement();
				if (b !=AppManager.getInstance().getDefaultAvatar())
					b.recycle();
			}
		} 
	}

	/**
	 * Looks up an avatar by URL in the adapter's cache. On a miss it asks UrlBitmapFactory for it,
	 * with the adapter as listener and the URL as the PlayerImage extra; relative URLs use SAVE_DB
	 * mode and others NONE. When no bitmap comes back at once, the default avatar is cached in its
	 * place so later calls do not request it again, and onGettingBitmap overwrites that entry when
	 * the download ends. The URL must be non-null, because Hashtable rejects null keys.
	 */
	private Bitmap getImageFromUrlBitmapFactory(String url){
	
		Bitmap image = conversationAdapter.avatarHttpRequest.get(url);
		if (image == null) {
			UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(
					url, conversationAdapter,
					UrlBitmapFactory.isRelativeUrl(url) ? UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB
							: UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE);
			message.addExtra(ConversationsAdapter.EXTRA_PLAYER_IMAGE, url);
			image = UrlBitmapFactory.getInstance().createBitmap(
						message);

			if(image==null){
				image = AppManager.getInstance().getDefaultAvatar();
			}
			conversationAdapter.avatarHttpRequest.put(url, image);
		}
		return image;
	}
	/**
	 * For a new conversation the stored count drops by one unless it is already 0 (3 becomes 2, 0
	 * stays 0); then the screen switches to the thread and fetches its messages.
	 */
	private void openConversation(final ConversationData conversation) {
		if (conversation.isNew) {						
			DataStoredManager db = AppManager.getInstance().getDB();
			int currentConversationsNumber = db.getNewConversationsCount();
			
			currentConversationsNumber=currentConversationsNumber > 0 ? currentConversationsNumber-1:currentConversationsNumber;
			db.setNewConversationsCount(currentConversationsNumber);
		}
		lastConversation = conversation;
		// lastConversation is set before setScreenMode so the title avatar uses its URL, and
		// reloadList runs last so it clears and fetches in message mode.
		setScreenMode(SCREEN_MODE_CONVERSATION);
		reloadList();
	}

	/**
	 * Shows a titled list dialog; the index of the tapped entry reaches the listener as its which
	 * argument, so callers must keep their case numbers in step with the array order.
	 */
	private void executeListPopUp(String listPopUpTitle,
			String[] listPopUpelements, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder listPopUp  = new AlertDialog.Builder(this);
		listPopUp.setTitle(listPopUpTitle);
		listPopUp.setItems(listPopUpelements, onClickListener);
		listPopUp.create().show();

	}

	// -------------------------------------------------------------------------------------------------------------------//
	// Layout
	// -------------------------------------------------------------------------------------------------------------------//

	private void renderBackBtn() {
		// The height is read after setButton and stored for renderBuddyBtn.
		BackButton btn = (BackButton) findViewById(R.id.BackBtnTop);
		btn.setButton();
		this.backBtnHeight = (int) btn.height;
	}

	/**
	 * Sizes the views from the screen size. Example with a 480 by 800 screen: empty-view text 19
	 * pixels with side padding 24; title image 144 pixels square with 24-pixel margins; reply row
	 * 96 pixels high, never under 20; with the small or medium fractions from initAttrs the field
	 * is 384 and the button 96 pixels wide.
	 */
	private void setSizeOfLayout() {
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		screenHeight = BmpResourceManager.getInstance().getScreenHeight();

		emptyListMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (screenWidth * 0.04));
		emptyListBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (screenWidth * 0.04));
		emptyListLayout.setPadding((int) (screenWidth * 0.05), 0,
				(int) (screenWidth * 0.05), 0);
		// The buddy button and header are laid out here, after screenWidth and screenHeight are
		// set, because both read them.
		renderBuddyBtn();
		renderTop();
		int imageSize = (int) (screenHeight * 0.18);
		int margin = (int) (screenHeight * 0.03);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				imageSize, imageSize);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageParams.setMargins(margin, margin, margin, margin);
		playerTitleImage.setLayoutParams(imageParams);

		int editHeight = (int) (screenHeight * 0.12f);
		editHeight = editHeight < 20 ? 20 : editHeight;
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
				(int) (editTextBoxPercentage * screenWidth), editHeight);
		replyET.setLayoutParams(editParams);

		LinearLayout.LayoutParams replyParams = new LinearLayout.LayoutParams(
				(int) (replyBtnPercentage * screenWidth), editHeight);
		
		sendReply.setBackgroundDrawable(new DisposableStateListDrawable(
				DisposableStateListDrawable.StateListType.PRESSED, "default_btn_small_normal",
				 "default_btn_small_clicked", true));
		
		sendReply.setLayoutParams(replyParams);
	}

	/**
	 * Scales the button background to the back button's height while keeping the image's aspect
	 * ratio. Example: a 60-pixel back button and a 200 by 80 background give ratio 0.75, width
	 * 150, text size 22 and icon height 30.
	 */
	private void renderBuddyBtn() {
		DisposableStateListDrawable state = new DisposableStateListDrawable(
				DisposableStateListDrawable.StateListType.PRESSED,
				"top_btn_default",
				"top_btn_clicked", false);

		int buddyBtnHeight = backBtnHeight;
		float ratio = buddyBtnHeight / (float) state.getBitmapDefaultBitmapHeight();
		int buddyBtnWidth = (int) (state.getBitmapDefaultBitmapWidth() * ratio);
		int textSize = (int) (buddyBtnHeight * 0.37);
		int textIconHeight = (int) (textSize * 1.4);

		// Layout settings
		RelativeLayout.LayoutParams buddyBtnParams = new RelativeLayout.LayoutParams(
				buddyBtnWidth, buddyBtnHeight);
		buddyBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The button is aligned with the back button's top and placed to its left, with a right
		// margin of 4% of the screen width.
		buddyBtnParams.addRule(RelativeLayout.ALIGN_TOP, R.id.BackBtnTop);
		buddyBtnParams.addRule(RelativeLayout.LEFT_OF, R.id.BackBtnTop);
		buddyBtnParams.rightMargin = (int) (screenWidth * 0.04);
		buddyBtn.setLayoutParams(buddyBtnParams);
		buddyBtn.setPadding((int) (buddyBtnWidth * 0.05),
				0,
				(int) (buddyBtnWidth * 0.05), 0);
		buddyBtn.text.setText(AppManager.getInstance().getDB().getTranslation("SEND_MESSAGE"));

		// Icon
		Bitmap icon = BmpResourceManager.getInstance().getResBitmap(
				"friend_btn_icon_default", false);
		buddyBtn.setImageSizeWithAspectRatio(icon, textIconHeight, 0);
		Drawable iconDraw = new BitmapDrawable(icon);
		buddyBtn.setImage(iconDraw, 0);

		// Background
		buddyBtn.setBackgroundDrawable(state);
		buddyBtn.setTextSize(textSize);

		buddyBtn.setOnClickListener(goTobuddyListListener);
	}

	/**
	 * The header takes the full width and 20% of screen height, e.g. 160 pixels on an 800-pixel
	 * screen.
	 */
	private void renderTop() {
		View top = findViewById(R.id.InboxTitleLyout);
		RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.2));
		top.setLayoutParams(topParams);

	}
	
	/**
	 * Small and medium resolutions give the reply field 80% and the button 20% of the width; other
	 * resolutions keep the static values last assigned, initially 88.8% and 11.1%.
	 */
	private void initAttrs(){
		BmpResourceManager.ScreenResolution scrRes = BmpResourceManager.getInstance().getScreenRes();
		switch (scrRes) {
			case SMALL:
				editTextBoxPercentage=0.8f;
				replyBtnPercentage=0.2f;
			break;
			case MEDIUM:
				editTextBoxPercentage=0.8f;
				replyBtnPercentage=0.2f;
			break;
		default:
			break;
		}
	}
	
	// -------------------------------------------------------------------------------------------------------------------//
	// Activity Thread Handler
	// -------------------------------------------------------------------------------------------------------------------//

	private class MyHandler extends Handler {

		/**
		 * Each case runs on the handler's thread and does the view work that dataObjectReceiver
		 * and onGettingBitmap defer.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BUDDY_UPDATE:
				deleteConversation(((BuddyUpdateData) msg.obj).buddyId);
				break;
			case MSG_DELETE_CONVERSATION:
				DeleteConversationData dc = (DeleteConversationData) msg.obj;
				deleteConversation(dc.buddyId);
				// The empty-view texts are refilled after a deletion because it may leave the list
				// with no rows.
				initEmptyLayout();
				break;
			case MSG_CONVERSATION_UPDATE:
				setConversationUpdate((ConversationMessageData) msg.obj);
				break;
			case MSG_DOWNLOAD_BITMAP:
				String url = (String)msg.obj;
				// In list mode all rows are redrawn so getView picks the new bitmap from the
				// cache; in a thread only the title avatar changes, and only when the URL belongs
				// to the open buddy.
				if (screenMode == SCREEN_MODE_CONVERSATIONS_LIST) {
					conversationAdapter.notifyDataSetChanged();
				}
				else {
					if (lastConversation!=null && lastConversation.imageUrl.equals(url))
						playerTitleImage.setImageBitmap(conversationAdapter.avatarHttpRequest.get(url));
				}
				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			case MSG_SET_CONVERSATION_LIST:
				ConversationsObjectList dol = (ConversationsObjectList) msg.obj;
			    // The stored new-conversations count is replaced with the list object's
			    // newConversation value before the rows are added.
			    AppManager.getInstance().getDB().setNewConversationsCount(dol.newConversation);
				setConversationList((ConversationData[])dol.getList());
				break;
			case MSG_SET_MESSAGES_LIST:
				DataObjectList msgList = (DataObjectList) msg.obj;
				setMessagesList((ConversationMessageData[])msgList.getList());
				break;
			case MSG_UPDATE_PLAYER_IMAGE:
				playerTitleImage.setImageBitmap((Bitmap) msg.obj);
				break;
			}
		}
	}

	// -------------------------------------------------------------------------------------------------------------------//
	// Adapters
	// -------------------------------------------------------------------------------------------------------------------//

	
	
	public class ConversationsAdapter extends BaseAdapter implements
			UrlBitmapFactory.UrlBitmapFactoryListener {

		/**
		 * Extra key under which each request's URL travels, so onGettingBitmap can find the cache
		 * entry to fill.
		 */
		private static final String EXTRA_PLAYER_IMAGE = "PlayerImage";
		private LayoutInflater mInflater;
		/**
		 * Rows in display order: setConversationList fills it, clearData and dispose empty it, and
		 * deleteConversation removes single rows.
		 */
		public Vector<ConversationData> conversationsVector;
		/**
		 * URL-to-bitmap cache shared by the rows and the thread's title avatar; it may hold the
		 * default avatar as a placeholder.
		 */
		private Hashtable<String, Bitmap> avatarHttpRequest;
		private Button nextPage;
		private Button prevPage;

		public ConversationsAdapter() {
			DataStoredManager db = AppManager.getInstance().getDB();
			mInflater = LayoutInflater.from(mActivity);
			conversationsVector = new Vector<ConversationData>();
			avatarHttpRequest = new Hashtable<String, Bitmap>();
			nextPage = new Button(mActivity);
			nextPage.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
				 "default_btn_small_normal",
				 "default_btn_small_clicked", true));
			nextPage.setTextColor(Color.WHITE);
			nextPage.setText(db.getTranslation("BUTTON_NEXT_PAGE"));
			prevPage = new Button(mActivity);
			prevPage.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
					 "default_btn_small_normal",
					 "default_btn_small_clicked", true));
			prevPage.setTextColor(Color.WHITE);
			prevPage.setText(db.getTranslation("BUTTON_PREV_PAGE"));
		}

		
		@Override
		public int getCount() {
			return conversationsVector.size();

		}

		
		@Override
		public Object getItem(int position) {
			// The position itself is returned as the item; rows read conversationsVector directly.
			return position;
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Out-of-range positions get a blank view instead of an exception.
			if(position>=conversationsVector.size()){
				return  new View(mActivity);
			}
			
	        
			ConversationData conversation = conversationsVector.get(position);
			ConversationViewHolder holder;
			// A row is inflated and sized once, then reused through its holder tag; a recycled
			// view without a tag is rebuilt.
			if (convertView == null || convertView.getTag()==null) {
				convertView = mInflater.inflate(R.layout.conversation_row, null);

				int textSize = (int) (screenHeight * 0.04);
				// Minimum sizes apply on short screens. Example: height 240 gives text sizes 9 and
				// 12, raised to 12 and 16, and an avatar of 36 pixels, raised to 50.
				textSize = textSize < 12 ? 12 : textSize;
				int nameTextSize = (int) (screenHeight * 0.05);
				nameTextSize = nameTextSize < 16 ? 16 : nameTextSize;

				holder = new ConversationViewHolder();
				holder.row = (RelativeLayout) convertView
						.findViewById(R.id.PlayerTitleInfo);
				holder.playerName = (TextView) convertView
						.findViewById(R.id.PlayerName);
				holder.playerName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						nameTextSize);
				holder.playerImage = (ImageView) convertView
						.findViewById(R.id.PlayerImage);
				holder.playerAchievement = (ImageView) convertView
						.findViewById(R.id.PlayerAchievement);
				holder.date = (TextView) convertView.findViewById(R.id.Date);
				holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.messageText = (TextView) convertView
						.findViewById(R.id.MessageText);
				holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize);
				
				int imageSize  = (int) (screenHeight * 0.15);
				imageSize = imageSize < 50 ? 50 : imageSize;
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(imageSize,imageSize);
				imageParams.rightMargin = (int)(screenWidth*0.01);
				holder.playerImage.setLayoutParams(imageParams);
				
				convertView.setTag(holder);
			} else {
				holder = (ConversationViewHolder) convertView.getTag();
			}

			holder.playerName.setText(conversation.screenName);

			// May start a download and return the default avatar; MSG_DOWNLOAD_BITMAP then redraws
			// the rows.
			Bitmap image = getImageFromUrlBitmapFactory(conversation.imageUrl);
			holder.playerImage.setImageBitmap(image);
			
			Calendar messageTime = Calendar.getInstance();
			messageTime.setTimeInMillis(conversation.lastMessageTime);
			Calendar now = Calendar.getInstance();
			DateFormat dateFormat;
			// Messages from today show only the time, older ones only the date, both in the
			// device's format.
			if (messageTime.get(Calendar.DAY_OF_MONTH)==now.get(Calendar.DAY_OF_MONTH)
					&& messageTime.get(Calendar.MONTH)==now.get(Calendar.MONTH)
					&& messageTime.get(Calendar.YEAR)==now.get(Calendar.YEAR)){
				dateFormat = android.text.format.DateFormat.getTimeFormat(mActivity);
			} else {
				dateFormat = android.text.format.DateFormat.getDateFormat(mActivity);
			}
			holder.date.setText(dateFormat.format(messageTime.getTime()));
			holder.messageText.setText(conversation.messageText);
			// New conversations get a tinted row and a bold name; the else branch resets both,
			// since recycled rows keep the previous row's look.
			if(conversation.isNew){
				holder.row.setBackgroundColor(Color.rgb(252, 244, 212));
				holder.playerName.setTypeface(Typeface.DEFAULT_BOLD);
			}
			else{
				holder.row.setBackgroundColor(Color.rgb(255, 255, 255));
				holder.playerName.setTypeface(Typeface.DEFAULT);
			}
			
			// Listeners are rebound on every call so a recycled row acts on the conversation it
			// now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					openConversation(conversation);
				}
			});
			convertView
					.setOnLongClickListener(new ConversationLongClickListener(
									conversation));

			return convertView;
		}

		class ConversationViewHolder {
			ImageView playerImage;
			RelativeLayout row;
			TextView playerName;
			TextView date;
			TextView messageText;
			ImageView playerAchievement;
		}

		
		@Override
		public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
			String url = (String) message.getExtra(EXTRA_PLAYER_IMAGE);
			if (url !=null) {
				avatarHttpRequest.put(url, message.outBitmap);
				Message.obtain(mHandler, MSG_DOWNLOAD_BITMAP,url).sendToTarget();
			}
		}

	
		@Override
		public void onBitmapFactoryError(String errorMsg, UrlBitmapFactory.BitmapFactoryBundle message) {
		}
	}

	/**
	 * Backs the thread view: messagesVector mixes real messages with day-separator entries, which
	 * getView tells apart by their date field.
	 */
	public class MessagesAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public Vector<ConversationMessageData> messagesVector;
		private Button nextPage;
		private Button prevPage;
		/**
		 * Bubble text widths of 90% and 40% of screenWidth, fixed when the adapter is built.
		 */
		private int rowWidthMax;
		private int rowWidthMin;

		public MessagesAdapter() {
			DataStoredManager db = AppManager.getInstance().getDB();
			mInflater = LayoutInflater.from(mActivity);
			messagesVector = new Vector<ConversationMessageData>();
	
			nextPage = new Button(mActivity);
			nextPage.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
					 "default_btn_small_normal",
					 "default_btn_small_clicked", true));
			
			nextPage.setTextColor(Color.WHITE);
			nextPage.setText(db.getTranslation("BUTTON_NEXT_PAGE"));
			prevPage = new Button(mActivity);
			prevPage.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
					 "default_btn_small_normal",
					 "default_btn_small_clicked", true));
			
			prevPage.setTextColor(Color.WHITE);
			prevPage.setText(db.getTranslation("BUTTON_PREV_PAGE"));
			rowWidthMax = (int) (screenWidth * 0.9);
			rowWidthMin = (int) (screenWidth * 0.4);
		}

	
		@Override
		public int getCount() {
			return messagesVector.size();

		}

	
		@Override
		public Object getItem(int position) {
			return position;
		}

		
		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(position>=messagesVector.size()){
				return new View(mActivity);
			}
			
			ConversationMessageData message = messagesVector.get(position);
			MessageViewHolder holder;
			DataStoredManager db = AppManager.getInstance().getDB();
			
			// Entries carrying a date are day separators
			if(message.date!=null){
				// Separators are built fresh, ignore convertView and carry no tag, so a separator
				// handed back for reuse fails the tag check below and a message row is inflated
				// instead.
				return  getDateSeperator(message.date);

			}
			
			if (convertView == null || convertView.getTag()==null) {
				convertView = mInflater.inflate(R.layout.message_row, null);
				
				int textSize = (int) (screenHeight * 0.04);
				// Padding is 0.7% of the width, e.g. 3 pixels on a 480-pixel screen.
				int paddingSize = (int) (screenWidth * textPaddingPercentage);
				
				textSize = textSize < 12 ? 12 : textSize;

				holder = new MessageViewHolder();
				holder.messageLayout = (LinearLayout) convertView
						.findViewById(R.id.MessageLayout);
				holder.messageText = (TextView) convertView
						.findViewById(R.id.Message);
				holder.messageText.setMaxWidth(rowWidthMax);
				holder.messageText.setMinWidth(rowWidthMin);
				holder.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize);
				holder.messageText.setPadding(paddingSize,paddingSize,0,0);
				holder.hour = (TextView) convertView.findViewById(R.id.Hour);
				holder.hour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.tailLeft = (ImageView) convertView.findViewById(R.id.TailLeft);
				holder.tailRight = (ImageView) convertView.findViewById(R.id.TailRight);
				
				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}
			
			
			// Own messages get the yellow bubble on the right with the right tail, others the blue
			// bubble on the left; both branches set every property, since recycled rows keep their
			// last values.
			boolean isMe = db.isMyAccount(message.senderId);
			// Fresh params on each call carry the gravity that pushes the bubble to one side.
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.messageText.setText(message.messageText);
			if(isMe){
				holder.messageLayout.setBackgroundDrawable(new BitmapDrawable(BmpResourceManager.getInstance().getResBitmap(
						"yellow_bubble",false)));
				holder.tailLeft.setVisibility(View.GONE);
				holder.tailRight.setVisibility(View.VISIBLE);
				listParams.gravity=Gravity.RIGHT;
			}
			else{
				holder.messageLayout.setBackgroundDrawable(new BitmapDrawable(BmpResourceManager.getInstance().getResBitmap(
						"blue_bubble",false)));
				holder.tailLeft.setVisibility(View.VISIBLE);
				holder.tailRight.setVisibility(View.GONE);
				listParams.gravity=Gravity.LEFT;
			}

			holder.messageLayout.setLayoutParams(listParams);
			holder.hour.setText(message.hourStr);	
			
			view = convertView;
			return view;
		}
		
		/**
		 * Builds a centred row of line, text, line. Each line is half of 70% of the screen width
		 * minus the text width; e.g. width 480 and text 136 pixels give lines of 100 pixels.
		 */
		private View getDateSeperator(String date){
			TextView tv = new TextView(mActivity);
			// The spaces on both sides keep the lines off the text and count toward the measured
			// width.
			String s = " "+date.toUpperCase() + " ";
			tv.setText(s);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			int textSize = (int) (screenHeight * 0.04);
			textSize = textSize < 12 ? 12 : textSize;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			float textWidth = tv.getPaint().measureText(s);
			int lineWidth = (int) (((screenWidth*0.7)-textWidth)/2);
			
			View lineView1 = new View(mActivity);
			lineView1.setLayoutParams(new LinearLayout.LayoutParams(lineWidth,1));
			lineView1.setBackgroundColor(Color.BLACK);
			
			View lineView2 = new View(mActivity);
			lineView2.setLayoutParams(new LinearLayout.LayoutParams(lineWidth,1));
			lineView2.setBackgroundColor(Color.BLACK);
			
			LinearLayout layout = new LinearLayout(mActivity);
			layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
			layout.setGravity(Gravity.CENTER);
			layout.addView(lineView1);
			layout.addView(tv);
			layout.addView(lineView2);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
			
			layout.setLayoutParams(params);
		
			return  layout;
		}

		class MessageViewHolder {
			ImageView tailLeft;
			ImageView tailRight;
			LinearLayout messageLayout;
			TextView messageText;
			TextView hour;
		}
	}

	// Conversation list long click
	private class ConversationLongClickListener implements
			View.OnLongClickListener,DialogInterface.OnClickListener{

		/**
		 * Conversation this listener acts on, fixed when getView binds it to a row.
		 */
		ConversationData conversation;

		public ConversationLongClickListener(ConversationData conversation) {
			this.conversation = conversation;
		}

		
		@Override
		public boolean onLongClick(View v) {
			DataStoredManager db = AppManager.getInstance().getDB();
			executeListPopUp(db.getTranslation("MORE"), 
					new String[] {db.getTranslation("SEND_MESSAGE"),db.getTranslation("BUTTON_CANCEL"),db.getTranslation("BUTTON_REMOVE_COVERSATION"),db.getTranslation("BUTTON_DELETE_FRIEND")},
					this);
			
			// Returning true consumes the long press, so the row's click listener does not also
			// open the conversation.
			return true;
		}

		@Override
		public void onClick(DialogInterface dialog,final int which) {
			PopUpGenData PopUpGenData;
			DataStoredManager db = AppManager.getInstance().getDB();
			switch (which) {
				case 0:
					openConversation(conversation);
				break;
				// Removal is confirmed first; the delete action only sends the request, and the
				// row disappears when a DELETE_CONVERSATION object is received through the
				// handler.
				case 2:
					PopUpGenData = new PopUpGenData();
					PopUpGenData.message = db.getTranslation("DELETE_INBOX_MESSAGE");
					PopUpGenData.setButtons(
							new ButtonData(new Action(false) {
								@Override
								protected boolean runAction() {
									AppManager.getInstance().getApi().deleteConversation(conversation.buddyId);
									return false;
								}
							}, db.getTranslation("BUTTON_DELETE"), null),
							new ButtonData(new Action(false) {
								@Override
								protected boolean runAction() {
									return false;
								}
							}, db.getTranslation("BUTTON_CANCEL"), null));
					showPopUp(PopUpGenData);
				break;
				case 3:
					// The translated prompt is joined directly to the buddy's screen name.
					String message = db.getTranslation("DELETE_BUDDY_MESSAGE") + conversation.screenName;
					 PopUpGenData = new PopUpGenData();
					PopUpGenData.message = message;
					PopUpGenData.setButtons(
							new ButtonData(new Action(false) {
								@Override
								protected boolean runAction() {
									// Sends buddy action 2 for this buddy; a BUDDY_UPDATE for this
									// buddy removes the row through the handler.
									AppManager.getInstance().getApi().buddyAction(conversation.buddyId,
											2,true);
									return false;
								}
							}, db.getTranslation("BUTTON_DELETE_FRIEND"), null),
							new ButtonData(new Action(false) {
								@Override
								protected boolean runAction() {
									return false;
								}
							}, db.getTranslation("BUTTON_CANCEL"), null));
					showPopUp(PopUpGenData);

					break;
			}
		}

	}

	/**
	 * Reads composeMessagesActive from the stored game settings; a null db field or missing
	 * settings count as disabled.
	 */
	private boolean IsInboxMessagingActive()
	{
		boolean isInboxMessagingActive = false;
	   
	    if(db!=null && db.getGameSettingsData()!=null)
	    	isInboxMessagingActive = db.getGameSettingsData().composeMessagesActive;
	    
	    return isInboxMessagingActive;
	}
}
