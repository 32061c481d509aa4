/*
 * Runs the in-game screen of a networked board game: it hosts a GameView, routes incoming server
 * data objects to it, and handles what the view does not, such as leaving the table and pending
 * buddy updates. It also owns a chat input strip, the options menu that toggles music, sound
 * effects and vibration, and the loading and unloading of sound resources through the shared
 * StreamPlayer. Popups go through the inherited adapter; match dialogs get a FINISHED listener
 * that closes the screen. The constructor must run before createChatTextArea, because it sets the
 * chat sizes that method uses, and initLayout must find the GameView before any lifecycle or data
 * callback reaches it.
 */
package com.telletia.dragonships.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.BuddyUpdateData;
import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.Data.MatchRequestData;
import com.telletia.dragonships.Data.TableData;
import com.telletia.dragonships.adapters.MyAdapter;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.MatchDialog;
import com.telletia.dragonships.components.MatchPopUpData;
import com.telletia.dragonships.components.MenuLayout;
import com.telletia.dragonships.components.game.BuddyPendingDialog;
import com.telletia.dragonships.components.game.BuddyPendingView;
import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.protocol.EnumWrapper;
import com.telletia.dragonships.utils.AppUtils;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.dragonships.utils.MyEditText;
import com.telletia.infra.R;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.HelpWebViewClient;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.mediaplayer.StreamPlayer;
import com.telletia.infra.utils.system.ScreenEvent;

/**
 * The activity registers itself as an API listener in initLayout and as a key-guard listener in
 * the constructor; dispose undoes the key-guard registration, and the default leave action undoes
 * the API one.
 */
public class GameActivity extends ApplicationActivity
{
	public static final int BACKGROUND_MUSIC_BOARD_SELECTION = R.raw.background_choosing_board;
	public static final int BACKGROUND_OPPONENT = R.raw.background_game;
	
	public static final int SOUND_TURN = R.raw.wakeup_player1;
	public static final int SOUND_TURN2 = R.raw.wakeup_player2;
	public static final int SOUND_ENVELOP = R.raw.receiving_envelope;
	public static final int SOUND_SUNK_SHIP = R.raw.ship_sunk;
	public static final int SOUND_WINING = R.raw.winning;
	public static final int SOUND_RANK_POPUP = R.raw.new_rank;
	public static final int SOUND_POPUP_SHOW = R.raw.air_pessure_release;
	public static final int SOUND_POPUP_HIDE = R.raw.air_pessure_release;
	public static final int SOUND_AIR_PRESSURE_RELEASE = R.raw.air_pessure_release;
	public static final int SOUND_BOARD_MOVE = R.raw.board_move;
	public static final int SOUND_BOARD_STOP = R.raw.board_stop;
	public static final int SOUND_BOMB_MISSED = R.raw.missed_bomb;
	public static final int SOUND_BOMP_HIT = R.raw.small_explosion;
	public static final int SOUND_SONAR = R.raw.sonar_short;
	
	/**
	 * Every resource loaded by loadSoundEffects and disposed by disposeSoundEffects; a sound
	 * missing from this array is neither preloaded nor disposed by those two methods.
	 */
	private static final int SOUND_EFFECTS[] = { SOUND_AIR_PRESSURE_RELEASE, SOUND_POPUP_SHOW, SOUND_SUNK_SHIP, SOUND_BOMP_HIT, SOUND_BOMB_MISSED, SOUND_BOARD_MOVE, SOUND_BOARD_STOP, SOUND_TURN, SOUND_TURN2, SOUND_ENVELOP, SOUND_WINING, SOUND_SONAR };
	/**
	 * Both background tracks are loaded and stopped together, so adding a track here makes
	 * loadBackgroundMusic and stopBackgroundMusic cover it.
	 */
	private static final int BACKGROUND_MUSIC[] = { BACKGROUND_MUSIC_BOARD_SELECTION, BACKGROUND_OPPONENT };
	
	/**
	 * Preference flags read from the stored settings in onCreate and flipped by the options menu;
	 * the menu icons and titles are built from the music and sound flags.
	 */
	public boolean musicEnabled;
	private boolean soundEffectsEnabled;
	private boolean vibrationEnabled;
	
	/**
	 * Created lazily by the first setPendingBuddy call and reused afterwards; it stays null until
	 * a pending buddy arrives, so BUDDY_UPDATE handling checks it.
	 */
	public BuddyPendingDialog buddyPendingLayout;
	
	/**
	 * Its visibility decides whether the back key closes the chat or goes to the game view.
	 */
	public View chatLayout;
	
	/**
	 * Taken from the stored TableData in onCreate, overridden by any saved instance state, and
	 * sent to the server when leaving the table.
	 */
	public String tableId;
	
	protected static final int SET_ENVELOPE_PENDING_VISIBLE = 0;
	private GameView gameView;
	
	private MyEditText chatEditText;
	
	/**
	 * Final, so each branch of the constructor's switch, including default, must assign it;
	 * setTextSize applies it as raw pixels, not scaled units.
	 */
	private final int CHAT_LINE_TEXT_SIZE;
	/**
	 * Pixel height handed to the chat edit text's layout params in createChatTextArea.
	 */
	private int CHAT_INPUT_HEIGHT;
	
	@Override
	protected void initContentView()
	{
		setContentView(R.layout.game_layout);
	}
	
	/**
	 * Runs before onCreate, so it only reads the screen resolution and registers for key-guard
	 * unlock events; the view-dependent setup happens later in initLayout.
	 */
	public GameActivity()
	{
		BmpResourceManager.ScreenResolution scrRes = BmpResourceManager.getInstance().getScreenRes();
		
		AppManager.getInstance().addEventListener(ScreenEvent.MicroEvents.KEY_GUARD_UNLOCK, this);
		
		// For example, a LARGE screen gives a 55-pixel input row with 18-pixel text.
		switch (scrRes)
		{
			case SMALL:
				CHAT_INPUT_HEIGHT = 35;
				CHAT_LINE_TEXT_SIZE = 12;
				break;
			case MEDIUM:
				CHAT_INPUT_HEIGHT = 40;
				CHAT_LINE_TEXT_SIZE = 12;
				break;
			case LARGE:
				CHAT_INPUT_HEIGHT = 55;
				CHAT_LINE_TEXT_SIZE = 18;
				break;
			case X_LARGE:
				CHAT_INPUT_HEIGHT = 70;
				CHAT_LINE_TEXT_SIZE = 20;
				break;
			
			case XX_LARGE:
				CHAT_INPUT_HEIGHT = 70;
				CHAT_LINE_TEXT_SIZE = 20;
				break;
			
			default:
				CHAT_LINE_TEXT_SIZE = 20;
				break;
		}
	}
	
	@Override
	protected void initLayout()
	{
		// The GameView must be found here, because onResume, onPause, onKeyDown and the menu
		// handlers call it without a null check.
		gameView = (GameView) findViewById(R.id.game_id);
		
		// From here on, server data objects reach dataObjectReceiver.
		AppManager.getInstance().getApi().subscribeListener(this);
		createChatTextArea();
		
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Reads the three preferences before the menu is built, since the menu icons and titles
		// depend on them.
		musicEnabled = AppManager.getInstance().getDB().isMusicEnabled();
		soundEffectsEnabled = AppManager.getInstance().getDB().isSoundEnabled();
		vibrationEnabled = AppManager.getInstance().getDB().isVibrationEnabled();
		
		MyLog.printLog(this, "Game Screen created");
		
		// A saved instance state takes priority, because restoreData runs after this and replaces
		// tableId when a bundle exists.
		TableData data = (TableData) AppManager.getData("TableData", false);
		if (data != null)
		{
			tableId = data.tableId;
		}
		
		restoreData(savedInstanceState);
	}
	
	@Override
	protected void onResume()
	{
		
		MyLog.printLog(this, "*** ON_RESUME ***");
		super.onResume();
		// Disposes MenuLayout's static drawables each time the game screen comes back to the
		// front.
		MenuLayout.disposeStaticsDrawbles();
		gameView.unpause();
		
	}
	
	@Override
	protected void onPause()
	{
		MyLog.printLog(this, "*** ON_PAUSE ***");
		
		super.onPause();
		
		// Releases all StreamPlayer resources on pause, so sounds have to be loaded again through
		// loadSoundEffects and loadBackgroundMusic before they can play.
		StreamPlayer.instance.dispose();
		
		gameView.pause();
		
	}
	
	/**
	 * Does nothing when the local vibration flag is off; the duration is passed straight to the
	 * system Vibrator.
	 */
	public void vibrate(final long millisecounds)
	{
		if (vibrationEnabled)
		{
			final Vibrator vibrator;
			vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(millisecounds);
		}
		
	}
	
	private void restoreData(final Bundle savedInstanceState)
	{
		// A null bundle means a fresh start, so the tableId from TableData is kept.
		if (savedInstanceState != null)
		{
			tableId = savedInstanceState.getString("Table Id");
			
		}
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// Skipped when no table is known, so a later restore reads a missing key.
		if (tableId != null)
			outState.putString("Table Id", tableId);
		
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		restoreData(savedInstanceState);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		
		// Back while the chat is open only closes the chat and consumes the key; every other key,
		// including back with the chat hidden, goes to the game view.
		if (keyCode == KeyEvent.KEYCODE_BACK && chatLayout.getVisibility() == View.VISIBLE)
		{
			
			setChatVisibility(false);
			
			return true;
			
		}
		else
		{
			return gameView.onKeyDown(keyCode, event);
		}
		
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		// Matches the registration in the constructor, so the disposed activity stops receiving
		// key-guard events.
		AppManager.getInstance().removeEventListener(ScreenEvent.MicroEvents.KEY_GUARD_UNLOCK, this);
		
		StreamPlayer.instance.dispose();
		
		gameView.dispose();
		
		System.gc();
	}
	
	@Override
	public void setGameLoading(final boolean isLoading)
	{
		
	}
	
	@Override
	public boolean dataObjectReceiver(final DataObject obj)
	{
		// Dispatch order matters: LEAVE_GAME_TABLE closes the screen before the game view sees it,
		// then the game view gets the first chance at everything else, then buddy updates, then
		// the base class.
		boolean isDataHandle = true;
		final EnumWrapperGen type = obj.getEWrapper();
		
		// Only wrappers with type 1 carry an EnumWrapper.DataTypes enum; any other type skips both
		// switches and reaches the game view and the base class directly.
		if (type.getType() == 1)
		{
			final EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) obj.getEWrapper().getEnum();
			
			switch (gameType)
			{
				case LEAVE_GAME_TABLE:
					finish();
					return true;
			}
		}
		
		// A true result from the game view ends handling here, so the buddy and base-class
		// branches never see that object.
		if (gameView != null && gameView.dataObjectReceiver(obj))
		{
			return isDataHandle;
		}
		
		if (type.getType() == 1)
		{
			final EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) obj.getEWrapper().getEnum();
			
			switch (gameType)
			{
				case BUDDY_UPDATE:
					
					// A BUDDY_UPDATE is counted as handled even when no pending-buddy dialog
					// exists yet and the update is dropped.
					if (buddyPendingLayout != null)
					{
						if (buddyPendingLayout.buddyPendingView != null)
						{
							if (buddyPendingLayout.buddyPendingView != null)
							{
								buddyPendingLayout.buddyPendingView.setBuddyUpdate((BuddyUpdateData) obj);
							}
						}
					}
					
					return isDataHandle;
			}
		}
		isDataHandle = super.dataObjectReceiver(obj);
		
		return isDataHandle;
		
	}
	
	@Override
	public void protocolProblem(final String reason, final int type)
	{
		super.protocolProblem(reason, type);
		
		// After the base class handles a protocol problem, all playing and loaded sounds are
		// released.
		StreamPlayer.instance.dispose();
	}
	
	private void createChatTextArea()
	{
		DataStoredManager db = AppManager.getInstance().getDB();
		chatLayout = findViewById(R.id.ChatLayout);
		
		chatEditText = (MyEditText) chatLayout.findViewById(R.id.ChatEditText);
		
		chatEditText.gameActivity = this;
		
		// Full width with the per-resolution height, pinned to the top of the chat layout.
		final RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, CHAT_INPUT_HEIGHT);
		
		editTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		chatEditText.setLayoutParams(editTextParams);
		chatEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CHAT_LINE_TEXT_SIZE);
		chatEditText.setHint(db.getTranslation("TEXT_HERE_HINT"));
		chatEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		chatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
			{
				// Sends on the keyboard's Done action or on an Enter key event; the event can be
				// null for IME actions, hence the check.
				if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					sendChatMessage();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		
	}
	
	private void hideKeyboard(final EditText editText)
	{
		final InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	public void setChatVisibility(final boolean isVisible)
	{
		// INVISIBLE, not GONE, so the chat layout keeps its space when hidden.
		final int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
		
		chatLayout.setVisibility(visibility);
		
		if (isVisible)
		{
			// Simulate a tap so the edit text takes focus and shows the keyboard
			chatEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_DOWN, 0, 0,
					0));
			chatEditText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
					MotionEvent.ACTION_UP, 0, 0,
					0));
		}
	}
	
	private void sendChatMessage()
	{
		// Whitespace-only input trims to empty and is not sent, but the chat is still closed and
		// cleared below.
		final String message = chatEditText.getText().toString().trim();
		if (message.length() > 0)
		{
			AppManager.getInstance().getApi().say(message);
		}
		
		// Closing the chat, clearing the text and hiding the keyboard happen on every submit,
		// whether or not a message went out.
		setChatVisibility(false);
		
		chatEditText.setText("");
		hideKeyboard(chatEditText);
	}
	
	public void clearMatchPopUpData()
	{
		((MyAdapter) adapter).clearMatchPopUpData();
	}
	
	public void setPendingBuddy(final BuddyPendingView.BuddyPendingObject buddyPending)
	{
		// The dialog is built once; later calls add to the same dialog and its view.
		if (buddyPendingLayout == null)
		{
			buddyPendingLayout = new BuddyPendingDialog(this);
			
			buddyPendingLayout.setPendingBuddy();
		}
		
		// When the pending list empties, the dialog is dismissed and the counter is refreshed from
		// the view's own pending count.
		buddyPendingLayout.buddyPendingView.SetOnEmptyListAction(new Action(false)
		{
			@Override
			protected boolean runAction()
			{
				buddyPendingLayout.dismiss();
				gameView.updateMessagesCounter(buddyPendingLayout.buddyPendingView.getPendingCount());
				return false;
			}
		});
		
		// addPendingBuddies returns the new count, which the game view shows as its message
		// counter.
		final int counter = buddyPendingLayout.buddyPendingView.addPendingBuddies(buddyPending);
		
		gameView.updateMessagesCounter(counter);
	}
	
	public final void leaveTable(final boolean avoidConfirmationPopup)
	{
		leaveTable(avoidConfirmationPopup, null, null);
	}
	
	public void leaveTable(final boolean avoidConfirmationPopup, Action acceptAction, final Action rejectAction)
	{
		// The default accept action is used when none is given, and it is also the only path used
		// by the one-argument overload.
		if (acceptAction == null)
		{
			acceptAction = new Action(false)
			{
				@Override
				protected boolean runAction()
				{
					// Stops receiving server data before asking the server to leave, then closes
					// the screen.
					AppManager.getInstance().getApi().unSubscribeListener(mActivity);
					
					AppManager.getInstance().getApi().leaveTable(tableId);
					
					finish();
					
					return false;
				}
			};
			
		}
		
		// With the popup skipped, the accept action runs at once; otherwise it runs only if the
		// user picks Yes, and the reject action, possibly null, is attached to No.
		if (avoidConfirmationPopup)
		{
			acceptAction.activate();
		}
		else
		{
			DataStoredManager db = AppManager.getInstance().getDB();
			final String popupMsg = db.getTranslation("LEAVE_TABLE_TEXT");
			
			final PopUpGenData popUpGenData = new PopUpGenData();
			
			popUpGenData.message = popupMsg;
			
			ButtonData yesBtn = new ButtonData(acceptAction, db.getTranslation("BUTTON_YES"), null);
			
			ButtonData noBtn = new ButtonData(rejectAction, db.getTranslation("BUTTON_NO"), null);
			
			popUpGenData.setButtons(yesBtn, noBtn);
			
			showPopUp(popUpGenData);
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.game_menu, menu);
		
		DataStoredManager db = AppManager.getInstance().getDB();
		
		MenuItem musicOnOff = menu.findItem(R.id.music_on_off);
		// An enabled option shows the "off" icon and an "X Off" title, because the item offers the
		// opposite of the current state.
		musicOnOff.setIcon(getMusicIconResId());
		musicOnOff.setTitle(getToggeledMusicText());
		
		MenuItem sfxOnOff = menu.findItem(R.id.sfx_on_off);
		sfxOnOff.setIcon(getSfxIconResId());
		sfxOnOff.setTitle(getToggeledSfxText());
		
		MenuItem vibOnOff = menu.findItem(R.id.vib_on_off);
		vibOnOff.setIcon(getVibIconResId());
		vibOnOff.setTitle(getToggeledVibText());
		
		menu.findItem(R.id.help_menu).setTitle(db.getTranslation("HELP"));
		
		menu.findItem(R.id.exit_menu).setTitle(db.getTranslation("LEAVE_TABLE"));
		
		menu.findItem(R.id.buy_chips_menu).setTitle(db.getTranslation("BUY_CREDITS"));
		
		return true;
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// Refreshed on every menu opening, since the toggles in onOptionsItemSelected change the
		// flags after onCreateOptionsMenu has run.
		MenuItem musicOnOff = menu.findItem(R.id.music_on_off);
		musicOnOff.setIcon(getMusicIconResId());
		musicOnOff.setTitle(getToggeledMusicText());
		
		MenuItem sfxOnOff = menu.findItem(R.id.sfx_on_off);
		sfxOnOff.setIcon(getSfxIconResId());
		sfxOnOff.setTitle(getToggeledSfxText());
		
		MenuItem vibOnOff = menu.findItem(R.id.vib_on_off);
		vibOnOff.setIcon(getVibIconResId());
		vibOnOff.setTitle(getToggeledVibText());
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	private int getSfxIconResId()
	{
		// For example, with sound effects on this returns sound_off_icon, the icon for the action
		// that turns them off.
		return soundEffectsEnabled ? R.drawable.sound_off_icon : R.drawable.sound_on_icon;
	}
	
	private String getToggeledSfxText()
	{
		DataStoredManager db = AppManager.getInstance().getDB();
		return db.getTranslation("SOUND_EFFECTS_TEXT") + " " + (soundEffectsEnabled ? db.getTranslation("OPTION_OFF") :
				db.getTranslation("OPTION_ON"));
	}
	
	private int getMusicIconResId()
	{
		return musicEnabled ? R.drawable.music_off_icon : R.drawable.music_on_icon;
	}
	
	private String getToggeledMusicText()
	{
		DataStoredManager db = AppManager.getInstance().getDB();
		return db.getTranslation("MUSIC_TEXT") + " " + (musicEnabled ? db.getTranslation("OPTION_OFF") :
				db.getTranslation("OPTION_ON"));
	}
	
	private int getVibIconResId()
	{
		// Uses AppGenUtils' global vibration setting rather than the activity's vibrationEnabled
		// field.
		return AppGenUtils.isVibrationEnabled() ? R.drawable.vibration_off_icon : R.drawable.vibration_icon;
	}
	
	private String getToggeledVibText()
	{
		DataStoredManager db = AppManager.getInstance().getDB();
		return db.getTranslation("VIBRATION_TEXT") + " "
				+ (AppGenUtils.isVibrationEnabled() ? db.getTranslation("OPTION_OFF") : db.getTranslation("OPTION_ON"));
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean isDataHandle = true;
		
		AppManager appManager = AppManager.getInstance();
		
		// Menu ids not listed here go to the base class, whose result is returned; every listed id
		// returns true.
		switch (item.getItemId()) {
			case R.id.buy_chips_menu:
			{
				appManager.statsEvent(this, getResources().getResourceEntryName(item.getItemId()));
				
				final Intent intent = new Intent(this, PaymentMethodsActivity.class);
				intent.putExtra("Currency", 5);
				AppManager.getInstance().setActivity(this, intent, this, null, false);
				break;
			}
			case R.id.help_menu:
			{
				appManager.statsEvent(this, getResources().getResourceEntryName(item.getItemId()));
				onHelpClicked();
				
				break;
			}
			
			case R.id.music_on_off:
			{
				// The flag flips first, so the branch below loads music when it has just been
				// turned on and disposes it when turned off.
				musicEnabled = !musicEnabled;
				
				appManager.statsEvent(null, "TurnSound", "soundSelection=" + !musicEnabled, "Screen=" + this.getClass().getSimpleName());
				if (musicEnabled)
				{
					loadBackgroundMusic();
				}
				else
				{
					stopBackgroundMusic(StreamPlayer.StopAction.DISPOSE);
				}
				
				// Stored as a single byte, 1 for on and 0 for off; the sound and vibration cases
				// follow the same format.
				byte bMusic = (byte) (musicEnabled ? 1 : 0);
				AppManager.getInstance().getDB().update("Music", new byte[] { bMusic });
				item.setTitle(getToggeledMusicText());
				
				break;
			}
			case R.id.sfx_on_off:
			{
				
				soundEffectsEnabled = !soundEffectsEnabled;
				
				appManager.statsEvent(null, "TurnSound", "soundSelection=" + !soundEffectsEnabled, "Screen=" + this.getClass().getSimpleName());
				
				if (soundEffectsEnabled)
				{
					loadSoundEffects();
				}
				else
				{
					disposeSoundEffects();
				}
				
				byte bSfx = (byte) (soundEffectsEnabled ? 1 : 0);
				AppManager.getInstance().getDB().update("Sound", new byte[] { bSfx });
				item.setTitle(getToggeledSfxText());
				
				break;
			}
			
			case R.id.vib_on_off:
			{
				// The local field is flipped independently, while the stored and global setting
				// below is derived from AppGenUtils' current value.
				vibrationEnabled = !vibrationEnabled;
				
				boolean vibSelection;
				
				// For example, if AppGenUtils reports vibration on, vibSelection becomes false,
				// which is stored as 0 and passed to AppUtils.
				if (AppGenUtils.isVibrationEnabled())
				{
					vibSelection = false;
				}
				else
				{
					vibSelection = true;
				}
				
				appManager.statsEvent(null, "TurnVibration", "vibSelection=" + vibSelection, "Screen=" + this.getClass().getSimpleName());
				
				AppUtils.setVibrationEnabled(vibSelection);
				
				byte vibByte = (byte) (vibSelection ? 1 : 0);
				AppManager.getInstance().getDB().update("Vibration", new byte[] { vibByte });
				item.setTitle(getToggeledVibText());
				
				break;
			}
			case R.id.exit_menu:
			{
				appManager.statsEvent(this, getResources().getResourceEntryName(item.getItemId()));
				
				leaveTable(false);
				break;
			}
			
			default:
				isDataHandle = super.onOptionsItemSelected(item);
		}
		
		return isDataHandle;
	}
	
	@Override
	protected void executeShowPopUp(final PopUpGenData popUpGenData)
	{
		super.executeShowPopUp(popUpGenData);
		
		// Popups of type 9 or 11 play the rank sound; only other popups can reach the match-dialog
		// branch.
		if (popUpGenData.type == 9 || popUpGenData.type == 11)
		{
			StreamPlayer.instance.play(SOUND_RANK_POPUP);
		}
		else if (popUpGenData.getClassID() == 1)
		{
			MatchDialog matchDialog = (MatchDialog) adapter.popup;
			
			// Double-mode match dialogs are left without the FINISHED listener, so finishing them
			// does not close this screen.
			if (matchDialog == null || matchDialog.getData().doubleMode)
			{
				return;
			}
			
			// With this listener and identity, onGettingUiEvent recognises the dialog and finishes
			// the activity when it completes.
			matchDialog.addEventListener(UiEvent.MicroEvents.FINISHED, this);
			matchDialog.setIdentity(ID_MATCH_POPUP);
		}
	}
	
	public void loadSoundEffects()
	{
		if (soundEffectsEnabled)
		{
			// Enables StreamPlayer playback before loading the effects.
			StreamPlayer.setMusicEnabled(true);
			
			for (final int sound : SOUND_EFFECTS)
			{
				StreamPlayer.instance.load(sound);
				
			}
			
			// The sonar effect is the only one set to loop.
			StreamPlayer.instance.setLooping(SOUND_SONAR, true);
			
		}
	}
	
	public void loadBackgroundMusic()
	{
		if (musicEnabled)
		{
			for (final int sound : BACKGROUND_MUSIC)
			{
				StreamPlayer.instance.load(sound);
			}
			
			// Called only after both tracks are loaded, so the game view can start whichever one
			// it needs.
			gameView.onloadBackGorundMusic();
		}
	}
	
	private void disposeSoundEffects()
	{
		for (final int sound : SOUND_EFFECTS)
		{
			// Disposes every effect, not just stops it, so loadSoundEffects must run again before
			// effects can play.
			StreamPlayer.instance.stop(sound, StreamPlayer.StopAction.DISPOSE);
		}
		
	}
	
	public void stopBackgroundMusic(StreamPlayer.StopAction stopAction)
	{
		for (final int music : BACKGROUND_MUSIC)
		{
			StreamPlayer.instance.stop(music, stopAction);
		}
		
	}
	
	private void onHelpClicked()
	{
		DataStoredManager db = AppManager.getInstance().getDB();
		// The help URL comes from the stored game settings, and the dialog title from the
		// translated "HELP" text.
		final String helpURL = AppManager.getInstance().getDB().getGameSettingsData().helpLink;
		
		final DialogWebView helpDialogWebView = new DialogWebView(this, helpURL, db.getTranslation("HELP"), null);
		
		helpDialogWebView.setWebViewClient(new HelpWebViewClient(helpDialogWebView));
		
		helpDialogWebView.show();
	}
	
	@Override
	protected void onGettingScreenEvent(ScreenEvent screenEvent)
	{
		super.onGettingScreenEvent(screenEvent);
		
		// The base class handles the screen event first, then the game view gets the same event.
		gameView.onGettingScreenEvent(screenEvent);
	}
	
	@Override
	public void showMatchPopup(final MatchPopUpData matchPopUpData)
	{
		// A null argument is ignored rather than passed to the adapter.
		if (matchPopUpData != null)
		{
			((MyAdapter) adapter).matchPopup(matchPopUpData);
		}
	}
	
	public void dismissMatchPopup()
	{
		// Only a match dialog is dismissed; any other current popup is left showing.
		if (adapter.popup != null && adapter.popup instanceof MatchDialog)
		{
			adapter.popup.dismiss();
		}
	}
	
	/**
	 * Identity given to match dialogs in executeShowPopUp and compared in onGettingUiEvent.
	 */
	private static final String ID_MATCH_POPUP = "matchPopup";
	
	@Override
	public void onReceivingEvent(EventListener event)
	{
		super.onReceivingEvent(event);
		
		// Macro type 4 events are treated as UiEvents; all others are handled only by the base
		// class.
		switch (event.getMacroType()) {
			case 4:
				onGettingUiEvent((UiEvent) event);
				break;
		}
	}
	
	private void onGettingUiEvent(UiEvent event)
	{
		switch (event.getMicroType()) {
			case FINISHED:
				
				// Only FINISHED events from the dialog tagged as the match popup close the screen.
				if (event.getCurrentTarget().getIdentity().equals(ID_MATCH_POPUP))
				{
					finish();
					
					// The cast comes before the null check; a null popup casts to null and skips
					// the removal.
					MatchDialog matchDialog = ((MatchDialog) adapter.popup);
					
					if (adapter.popup != null)
					{
						matchDialog.removeEventListener(UiEvent.MicroEvents.FINISHED, this);
					}
					
				}
				break;
		}
		
	}
	
	public void tryToPushMatchPopup(final MatchRequestData matchRequestData)
	{
		// Nothing is queued unless a match dialog is currently shown.
		if (adapter.popup == null || !(adapter.popup instanceof MatchDialog))
		{
			return;
		}
		
		MatchDialog matchDialog = (MatchDialog) adapter.popup;
		
		// Only when the shown dialog's data has type 10 is a new match popup built from the
		// request and passed to showPopUp.
		if (matchDialog.getData().type == 10)
		{
			MatchPopUpData data = new MatchPopUpData(matchRequestData, this);
			showPopUp(data);
		}
		
	}
	
	public void removeAllPopups(boolean includeMatchDialog)
	{
		// Passing false keeps a showing match dialog open and dismisses any other popup; passing
		// true dismisses whichever popup is showing.
		if (adapter.popup != null && (includeMatchDialog || !(adapter.popup instanceof MatchDialog)))
		{
			adapter.popup.dismiss();
		}
		
		// The queue is always cleared, even when the current popup is kept.
		adapter.popupQueue.clear();
	}
	
	public boolean isShowingPopup()
	{
		// False both when no popup is set and when the set popup is not currently showing.
		return (adapter.popup != null && adapter.popup.isShowing());
	}
}
