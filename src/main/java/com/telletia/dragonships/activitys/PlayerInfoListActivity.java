/*
 * Shows lists of player entries, such as buddies or ranking tables, in up to three tabs, and lets
 * the user page through them and act on a player. Each list request goes out through the API and
 * the replies come back through dataObjectReceiver, which posts them to a handler so that the
 * merge and view updates all run on the handler's thread. The inner adapter owns the shared state:
 * a map from list code to category data, the ordered list of tab codes, and two URL-keyed bitmap
 * caches that are filled by asynchronous downloads and freed when lists are cleared or replaced.
 * setTabsView and setCurrentTab must run after any change to that state so the tab labels, the
 * empty-list text and the rows stay consistent.
 */
package com.telletia.dragonships.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.BuddyUpdateData;
import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.Data.GameSettingsData;
import com.telletia.dragonships.Data.PlayerInfoItemData;
import com.telletia.dragonships.Data.PlayerInfoListCategoryData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.dragonships.components.RankBarView;
import com.telletia.dragonships.protocol.ApplicationAPI;
import com.telletia.dragonships.protocol.EnumWrapper;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class PlayerInfoListActivity extends ApplicationActivity {

	/**
	 * Intent extra keys read in onCreate: the category selects the kind of list and its row layout
	 * rules, and the code is passed to the first list request.
	 */
	public final static String HASH_KEY_CATEGORY = "Category";
	public final static String HASH_KEY_CATEGORY_CODE = "CategoryCode";

	/**
	 * Page size: each request asks for this many players, and only this many players of each
	 * received category are copied into a tab.
	 */
	public final static int MAX_ITEM_LIST_COUNT = 25;
	/**
	 * Fixed by the three tab buttons found in initLayout; categories beyond this count in one
	 * reply are dropped.
	 */
	public final static int MAX_TABS_COUNT = 3;

	private ListView friendList;
	PlayerInfoListActivity.ItemsAdapter playersInfoItemAdapter;
	private LinearLayout tabsLayout;
	private RelativeLayout listLayout;
	private Button tabButtons[];
	/**
	 * Index into the adapter's currentPlayerInfoTabs; setCurrentTab resets it to 0 whenever the
	 * requested index is out of range.
	 */
	private int currentTab;
	private float tabsTextSizePercentage;
	private int listWidth, listHeight;

	TextView emptyListText;

	/**
	 * This default is replaced in onCreate, where a missing extra yields 0 rather than 1.
	 */
	private int mCategory = 1; // set default Buddy
	/**
	 * -1 when the intent carries no code; reloadList forces it to 3 for category 2.
	 */
	private int categoryCode = -1;
	private Button inviteBtn;
	private int backBtnHeight;
	/**
	 * Set when the share chooser is launched so that the onResume after returning skips
	 * reloadList; onResume clears it again.
	 */
	private boolean invitePressed = false;

	private int screenHeight, screenWidth;
	private Handler mHandler;
	/**
	 * Message codes handled by MyHandler; replies and download callbacks are turned into these so
	 * all list and view changes happen on the handler's thread.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_BUDDY_UPDATE = 2;
	protected static final int MSG_REFRESH_LIST = 3;

	/**
	 * Lock guarding the adapter's achievement bitmap map, which is written by download callbacks
	 * and emptied by the background cleanup thread.
	 */
	private Object synAchievmentHttpRequest = new Object();

	@Override
	protected void initContentView() {
		setContentView(R.layout.tabs_list_layout);
	}

	@Override
	protected void initLayout() {

		// Must run before setSizeOfLayout, because renderInviteBtn derives its height from
		// backBtnHeight.
		renderBackBtn();

		ImageView imgbg = (ImageView) findViewById(R.id.MainBg);
		imgbg.setImageBitmap(AppManager.getInstance().getBackgroundBitmap());

		// Sets tabsTextSizePercentage, which renderTabs reads; it must come before setSizeOfLayout
		// or the tab text size would be computed from 0.
		initAttrs();

		emptyListText = (TextView) findViewById(R.id.EmptyListText);
		emptyListText.setText(AppManager.getInstance().getDB()
				.getTranslation("LOADING_LIST"));

		playersInfoItemAdapter = new ItemsAdapter();
		friendList = (ListView) findViewById(R.id.FriendsList);
		friendList.setAdapter(playersInfoItemAdapter);
		// The empty view shows the loading text until setCurrentTab or setTabsView replaces it
		// with a "no items" translation.
		friendList.setEmptyView(emptyListText);
		tabButtons = new Button[MAX_TABS_COUNT];
		tabButtons[0] = (Button) findViewById(R.id.Tab1Btn);
		tabButtons[1] = (Button) findViewById(R.id.Tab2Btn);
		tabButtons[2] = (Button) findViewById(R.id.Tab3Btn);

		// All three tabs start invisible; setTabsView shows only as many as there are received
		// categories.
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setVisibility(View.INVISIBLE);
			tabButtons[i].setPadding(0, 0, 0, 0);

			final int tabId = i;
			tabButtons[tabId].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clicking the tab that is already selected does nothing, so the list is not
					// reset to its first row.
					if (currentTab != tabId) {
						setCurrentTab(tabId);
					}

				}
			});

		}

		// Also assigns inviteBtn through renderInviteBtn, so the button can only be used after
		// this call.
		setSizeOfLayout();
		GameSettingsData settings = AppManager.getInstance().getDB()
				.getGameSettingsData();
		// The share button is hidden for category 2 and when game settings turn invite-friends
		// off; with no settings loaded it stays visible.
		if (mCategory == 2
				|| (settings != null && !settings.inviteFriendsActive)) {
			inviteBtn.setVisibility(View.INVISIBLE);
		} else {
			// assign on click event on share button
			inviteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The flag blocks a second chooser until the next onResume, and the null check
					// is needed because every field below is read from the game settings.
					if (!invitePressed
							&& AppManager.getInstance().getDB().getGameSettingsData() != null) {
						invitePressed = true;
						DataStoredManager db = AppManager.getInstance().getDB();

						Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
						sendMailIntent.setType("text/plain");

						sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, db
								.getGameSettingsData().shareMailSubject);

						HashMap<String, String> changedMap = new HashMap<String, String>();
						changedMap.put("CLIENTNAME", db.getClientName());
						changedMap.put("EXTERNALID", db.getAccountId());

						// CLIENTNAME and EXTERNALID placeholders in the download URI template are
						// replaced with this client's name and account id.
						String uri = AppGenUtils.changeTemplate(
								db.getGameSettingsData().shareDownloadUri,
								changedMap);
						// Only the part after the first '?' is URL-encoded: for a '?' at index 20,
						// characters 0 to 20 are kept as is and the rest is encoded; with no '?',
						// indexOf gives -1, the divider becomes 0 and the whole URI is encoded.
						int indexUriEncodeDivider = uri.indexOf('?') + 1;
						String utfEncodedQueryString = Uri.encode(uri
								.substring(indexUriEncodeDivider));

						sendMailIntent
								.putExtra(
										Intent.EXTRA_TEXT,
										uri.subSequence(0,
												indexUriEncodeDivider)
												+ utfEncodedQueryString
												+ "\n\n"
												+ db.getGameSettingsData().shareMailSubject);

						startActivity(Intent.createChooser(sendMailIntent, db
								.getGameSettingsData().shareTitle));
					}

				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mCategory drives the request in reloadList, the empty-list texts, the row click rules
		// and whether buddy updates apply.
		mCategory = getIntent().getIntExtra(HASH_KEY_CATEGORY, 0);
		categoryCode = getIntent().getIntExtra(HASH_KEY_CATEGORY_CODE, -1);

		// Created on the thread running onCreate, so its messages are handled on the UI thread.
		mHandler = new MyHandler();

	}

	/**
	 * Records the back button's height for renderInviteBtn to scale from.
	 */
	private void renderBackBtn() {
		BackButton btn = (BackButton) findViewById(R.id.BackBtnTop);
		btn.setButton();
		backBtnHeight = (int) btn.height;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from the share chooser keeps the current list; every other resume clears the
		// data and requests the first page again.
		if (!invitePressed) {
			reloadList();
		}
		invitePressed = false;
	}

	@Override
	public void dispose() {
		super.dispose();

		// Bitmap recycling runs on a background thread, while the category map and tab list are
		// cleared here at once.
		onDestroyBitmaps();
		playersInfoItemAdapter.playerInfoCategoryData.clear();
		playersInfoItemAdapter.currentPlayerInfoTabs.clear();
	}

	private void onDestroyBitmaps() {

		// Frees every cached avatar except the shared default, then recycles and clears the
		// achievement bitmaps under the same lock the download callback uses.
		Thread destroyBitmaps = new Thread(new Runnable() {

			@Override
			public void run() {
				clearBitmapData(null);
				playersInfoItemAdapter.avatarHttpRequest.clear();
				synchronized (synAchievmentHttpRequest) {
					for (Map.Entry<String, Bitmap> entry : playersInfoItemAdapter.achievmentHttpRequest
							.entrySet()) {
						Bitmap b = entry.getValue();
						if (b != null) {
							b.recycle();
						}
					}
					playersInfoItemAdapter.achievmentHttpRequest.clear();
				}

			}
		});
		destroyBitmaps.setName("onDestroyBitmaps");
		// As a daemon thread it does not keep the process alive if cleanup is still running when
		// the app exits.
		destroyBitmaps.setDaemon(true);
		destroyBitmaps.start();

	}

	private void reloadList() {
		clearData();
		// Category 2 always requests list code 3, whatever code the intent supplied.
		if (mCategory == 2)
			categoryCode = 3;
		// Start index -1 and one page of items; the reply returns as LIST_PLAYER_INFO and is
		// handled by setPlayerInfoList via MSG_SET_LIST.
		AppManager
				.getInstance()
				.getApi()
				.getPlayerInfoList(-1, MAX_ITEM_LIST_COUNT, categoryCode,
						mCategory);
		emptyListText.setText(AppManager.getInstance().getDB()
				.getTranslation("LOADING_LIST"));

	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		boolean result = true;
		EnumWrapperGen ew = obj.getEWrapper();
		// Type 0 carries generic infrastructure messages, type 1 this game's messages; anything
		// unhandled goes to the superclass, and the returned flag reports whether the object was
		// handled.
		if (ew.getType() == 0) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) (ew
					.getEnum());
			switch (genType) {
			case INIT:
				InitData initData = (InitData) obj;
				// Any INIT reply whose login code is not 1 reloads the list, posted to the handler
				// because this method may run off the UI thread.
				if (initData.loginCode != 1) {
					mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
				}
				break;
			default:
				result = super.dataObjectReceiver(obj);
			}

		} else if (ew.getType() == 1) {
			EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) (obj
					.getEWrapper().getEnum());
			switch (gameType) {
			case LIST_PLAYER_INFO:
				// The data object is handed over whole; MyHandler casts it to DataObjectList and
				// extracts the category array.
				Message.obtain(mHandler, MSG_SET_LIST, obj).sendToTarget();
				break;
			case BUDDY_UPDATE:
				Message.obtain(mHandler, MSG_BUDDY_UPDATE, obj).sendToTarget();
				break;
			case TABLE:
				// A table is only consumed when the inherited adapter asked for one; otherwise
				// false is returned so the object counts as not handled here.
				if (adapter.requestTable) {
					setGameLoading(false);
					// StartActivity
					Intent i = new Intent(this, GameActivity.class);
					AppManager.getInstance().setActivity(this, i, this, obj,
							true);
				} else {
					result = false;
				}
				break;
			default:
				result = super.dataObjectReceiver(obj);
				break;
			}
		} else {
			result = super.dataObjectReceiver(obj);
		}
		return result;
	}

	/**
	 * Merges a reply of one or more categories into the tabs, keyed by the list code as a string,
	 * then refreshes tabs, selects one, and frees avatars no longer shown; a null or empty reply
	 * clears everything.
	 */
	public void setPlayerInfoList(PlayerInfoListCategoryData picd[]) {
		ArrayList<String> currentPlayerInfoTabs = playersInfoItemAdapter.currentPlayerInfoTabs;
		if (picd != null && picd.length != 0) {
			PlayerInfoListCategoryData removedData = null;
			String catName = null;
			for (PlayerInfoListCategoryData category : picd) {
				boolean isSupport = false;

				// The list code identifies a category, so a reply for a code already shown
				// replaces that tab's data, while a new code gets a new tab only while fewer than
				// three exist.
				catName = Integer.toString(category.listCode);// Among
																// all
																// of a
																// category,
																// this
																// unique
																// identify
				// merge same category list to current category list
				if (currentPlayerInfoTabs.contains(catName)) {
					isSupport = true;
					removedData = playersInfoItemAdapter.playerInfoCategoryData
							.remove(catName);
				} else if (currentPlayerInfoTabs.size() < MAX_TABS_COUNT) {
					isSupport = true;
					currentPlayerInfoTabs.add(catName);
				}

				if (isSupport) {
					// After the removal above the key is always absent, so every kept category
					// starts a fresh vector and replaces the old object in the map.
					if (!playersInfoItemAdapter.playerInfoCategoryData
							.containsKey(catName)) {
						category.playersVec = new Vector<PlayerInfoItemData>();
						playersInfoItemAdapter.playerInfoCategoryData.put(
								catName, category);
					}
					// Copies at most one page of players even if the reply holds more.
					for (int i = 0; i < category.players.length
							&& i < MAX_ITEM_LIST_COUNT; i++) {
						category.playersVec.add(category.players[i]);
					}
					// Page markers: a stub row at the end when items remain after this page, and
					// one at the front when earlier items exist. For startIndex 25 and totalCount
					// 80, 50 is below 80 so a next stub is added, and 25 is above 0 so a previous
					// stub goes first, giving 27 rows.
					if (category.startIndex + MAX_ITEM_LIST_COUNT < category.totalCount) {
						category.playersVec
								.add(new PlayerInfoItemData(true));
					}
					if (category.startIndex > 0) {
						category.playersVec.add(0, new PlayerInfoItemData(true));
					}
				}
			}
			setTabsView();

			// With a single category, the tab showing it is selected; if it was skipped, the
			// search ends at the tab count and setCurrentTab falls back to tab 0. Multi-category
			// replies select the first tab.
			int checkTab = 0;
			if (picd.length == 1) {
				for (; checkTab < currentPlayerInfoTabs.size()
						&& !currentPlayerInfoTabs.get(checkTab).equals(catName); checkTab++) {

				}
			}
			setCurrentTab(checkTab);
			// Only single-category replies free the replaced list's bitmaps, and clearBitmapData
			// keeps any image URL still used by another list.
			if (picd.length == 1) {
				if (removedData != null && removedData.playersVec != null) {
					clearBitmapData(removedData.playersVec);
				}
			}

		} else {
			clearData();
		}
	}

	/**
	 * Moves one buddy between lists after a buddy update: each fromList entry is used as a tab
	 * index, the buddy is found there by id, given the new action status, removed, and its count
	 * lowered; it is then put at the top of each toList tab that lacks it, raising that count.
	 */
	private void setBuddyUpdate(BuddyUpdateData bud) {
		if (mCategory == 1)// only for buddies
		{
			// pid is reset for every source tab, so the destination lists are only touched when
			// the buddy was actually found in that source.
			for (int i = 0; i < bud.fromList.length; i++) {
				PlayerInfoItemData pid = null;
				PlayerInfoListCategoryData category = playersInfoItemAdapter
						.getCategoryTab(bud.fromList[i]);
				if (category != null) {
					for (int j = 0; j < category.playersVec.size(); j++) {
						if (category.playersVec.elementAt(j).id
								.equals(bud.buddyId)) {
							pid = category.playersVec.elementAt(j);
							pid.actionStatus = bud.actionStatus;
							category.playersVec.remove(j);
							category.totalCount--;
							break;
						}
					}
				}
				if (pid != null) {
					for (int j = 0; j < bud.toList.length; j++) {
						category = playersInfoItemAdapter
								.getCategoryTab(bud.toList[j]);
						if (category != null) {

							// The id check keeps a buddy from appearing twice when it already sits
							// in the destination list.
							boolean needMove = true;
							for (int k = 0; k < category.playersVec.size(); k++) {
								if (category.playersVec.elementAt(k).id
										.equals(bud.buddyId)) {
									needMove = false;
									break;
								}
							}

							if (needMove) {
								category.totalCount++;
								category.playersVec.add(0, pid);
							}
						}
					}
				}
			}
			playersInfoItemAdapter.notifyDataSetChanged();
			setTabsView();
		}
	}

	/**
	 * Highlights the tab button for tabId, stores the current tab (0 when tabId is not a valid tab
	 * index), sets the empty-list text when that tab has no rows, then refreshes the list and
	 * scrolls to the top.
	 */
	public void setCurrentTab(int tabId) {
		DataStoredManager db = AppManager.getInstance().getDB();
		for (int i = 0; i < tabButtons.length; i++) {
			if (i == tabId) {
				tabButtons[i].setTextColor(getResources().getColor(
						R.color.BtnTextColor));
				tabButtons[i]
						.setBackgroundDrawable(BmpResourceManager.getInstance()
								.getResBitmapDrawable(
										"tab_clicked", true));
			} else {
				tabButtons[i].setTextColor(Color.WHITE);
				tabButtons[i]
						.setBackgroundDrawable(BmpResourceManager.getInstance()
								.getResBitmapDrawable(
										"tab_default", true));
			}
		}
		// The buttons above are styled before this range check, so the highlight follows the
		// requested index.
		if (tabId >= 0 && tabId < playersInfoItemAdapter.currentPlayerInfoTabs.size()) {
			currentTab = tabId;
		} else {
			currentTab = 0;
		}

		Vector<PlayerInfoItemData> v = playersInfoItemAdapter
				.getCurrentPlayerInfoListVect();
		if (v == null || v.isEmpty()) {
			String emptyText = null;

			if (mCategory == 1) {
				if (!playersInfoItemAdapter.currentPlayerInfoTabs.isEmpty()) {
					// For buddy lists the empty text depends on the tab position: 0, 1 and 2 each
					// have their own translation, which assumes the server sends the buddy
					// categories in that order.
					switch (currentTab) {
					case 0:
						emptyText = db
								.getTranslation("NO_BUDDIES_ONLINE");
						break;
					case 1:
						emptyText = db
								.getTranslation("NO_BUDDIES");
						break;
					case 2:
						emptyText = db
								.getTranslation("NO_BUDDIES_PANDING");
						break;
					default:
						break;
					}

				} else {
					emptyText = db
							.getTranslation("NO_BUDDIES");
				}
			} else if (mCategory == 2) {
				emptyText = db
						.getTranslation("NO_HALL_OF_FAME");
			} else {
				emptyText = db
						.getTranslation("NO_HALL_OF_FAME");
			}
			emptyListText.setText(emptyText);
		}
		playersInfoItemAdapter.notifyDataSetChanged();
		friendList.setSelection(0);
	}

	/**
	 * Resets the adapter to no tabs: drops all categories, recycles cached avatars, empties both
	 * caches, then refreshes the tab buttons and selects tab 0 so the empty text is shown.
	 */
	public void clearData() {
		playersInfoItemAdapter.playerInfoCategoryData.clear();
		clearBitmapData(null);
		playersInfoItemAdapter.avatarHttpRequest.clear();
		synchronized (synAchievmentHttpRequest) {
			playersInfoItemAdapter.achievmentHttpRequest.clear();
		}
		playersInfoItemAdapter.currentPlayerInfoTabs.clear();
		setTabsView();
		setCurrentTab(0);
	}

	/**
	 * With null, recycles every cached avatar except the shared default, leaving the map for the
	 * caller to clear; with a vector, frees only the avatars of its players whose URL no remaining
	 * category still uses.
	 */
	private void clearBitmapData(Vector<PlayerInfoItemData> removeData) {
		if (removeData == null) {
			for (Map.Entry<String, Bitmap> entry : playersInfoItemAdapter.avatarHttpRequest
					.entrySet()) {
				Bitmap b = entry.getValue();
				if (b != AppManager.getInstance().getDefaultAvatar()) {
					b.recycle();
				}
			}
		} else {
			// Collects every image URL still referenced by any stored category, so shared avatars
			// are not recycled while another tab shows them.
			Enumeration<PlayerInfoListCategoryData> categories = playersInfoItemAdapter.playerInfoCategoryData
					.elements();
			Hashtable<String, PlayerInfoItemData> map = new Hashtable<String, PlayerInfoItemData>();
			while (categories.hasMoreElements()) {
				PlayerInfoListCategoryData playerInfoListCategoryData = categories
						.nextElement();
				Vector<PlayerInfoItemData> vect = playerInfoListCategoryData.playersVec;
				if (vect != null) {
					for (PlayerInfoItemData existsPlayer : vect) {
						if (existsPlayer.imageUrl != null) {
							map.put(existsPlayer.imageUrl, existsPlayer);
						}
					}
				}
			}
			// Cached entries are removed and recycled only when unreferenced, and the shared
			// default avatar is never recycled.
			for (PlayerInfoItemData removePlayer : removeData) {
				if (removePlayer.imageUrl != null) {
					if (!map.containsKey(removePlayer.imageUrl)) {
						Bitmap b = playersInfoItemAdapter.avatarHttpRequest
								.remove(removePlayer.imageUrl);
						if (b != null
								&& b != AppManager.getInstance()
										.getDefaultAvatar()) {
							b.recycle();
						}
					}
				}
			}
		}

	}

	/**
	 * Shows one button per received tab, up to three, and hides the rest; the empty text is
	 * refreshed when there are no tabs or the current tab has no rows.
	 */
	private void setTabsView() {
		DataStoredManager db = AppManager.getInstance().getDB();
		for (int i = 0; i < tabButtons.length; i++) {
			if (i < playersInfoItemAdapter.currentPlayerInfoTabs.size()) {
				PlayerInfoListCategoryData category = playersInfoItemAdapter
						.getCategoryTab(i);
				// Only category 1 lists add their total to the label, for example a title with
				// totalCount 12 becomes the title followed by " (12)".
				String text = category.title
						+ (category.category == 1 ? " (" + category.totalCount
								+ ")" : "");
				tabButtons[i].setText(text);

				tabButtons[i].setVisibility(View.VISIBLE);
			} else {
				tabButtons[i].setVisibility(View.INVISIBLE);
			}
		}

		// getCurrentPlayerInfoListVect is only called when tabs exist, so a null vector here would
		// mean the current tab's code has no stored category.
		if (!playersInfoItemAdapter.currentPlayerInfoTabs.isEmpty()) {
			if (playersInfoItemAdapter.getCurrentPlayerInfoListVect().isEmpty()) {
				emptyListText
						.setText(mCategory == 1 ? db
								.getTranslation("NO_BUDDIES")
								: db.getTranslation("NO_HALL_OF_FAME"));

			}
		} else
			emptyListText
					.setText(mCategory == 1 ? db
							.getTranslation("NO_BUDDIES")
							: db.getTranslation("NO_HALL_OF_FAME"));

	}

	/**
	 * Shows a list dialog whose item index is passed to the listener, which PlayerBtnOnClick
	 * handles in its dialog onClick.
	 */
	private void executeListPopUp(String listPopUpTitle,
			String[] listPopUpelements,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder listPopUp = new AlertDialog.Builder(this);
		listPopUp.setTitle(listPopUpTitle);
		listPopUp.setItems(listPopUpelements, onClickListener);
		listPopUp.create().show();
	}

	/**
	 * Order matters: the screen size is needed by every step, renderList sets listWidth before
	 * renderTabs uses it, and renderInviteBtn assigns inviteBtn.
	 */
	private void setSizeOfLayout() {

		getScreenSize();

		// The text size is 5% of the screen width, given in the TextView's default unit.
		emptyListText.setTextSize((int) (screenWidth * 0.05));

		renderInviteBtn();

		renderList();

		renderTabs();

	}

	private void getScreenSize() {
		int screenSize[] = AppGenUtils
				.getScreenSize(((WindowManager) getSystemService(Context.WINDOW_SERVICE)));
		screenWidth = screenSize[0];
		screenHeight = screenSize[1];
	}

	private void renderInviteBtn() {

		DisposableStateListDrawable state = new DisposableStateListDrawable(
				DisposableStateListDrawable.StateListType.PRESSED, "top_btn_default", "top_btn_clicked",
				false);
		// The share button is 80% of the back button's height but at least 20, and its width keeps
		// the default bitmap's aspect ratio. For a back button 60 high and a 100 by 40 bitmap, the
		// height is 48, the ratio 1.2, the width 120 and the text size 17.
		int inviteBtnHeight = (int) (backBtnHeight * 0.8);
		if (inviteBtnHeight < 20) {
			inviteBtnHeight = 20;
		}
		float ratio = (float) inviteBtnHeight / state.getBitmapDefaultBitmapHeight();
		int inviteBtnWidth = (int) (state.getBitmapDefaultBitmapWidth() * ratio);
		int textSize = (int) (inviteBtnHeight * 0.37);

		inviteBtn = (Button) findViewById(R.id.InviteFriends);
		RelativeLayout.LayoutParams inviteBtnParams = new RelativeLayout.LayoutParams(
				inviteBtnWidth, inviteBtnHeight);
		inviteBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		inviteBtnParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.TabsLayout);
		inviteBtn.setLayoutParams(inviteBtnParams);
		inviteBtn.setPadding((int) (inviteBtnWidth * 0.05), 0,
				(int) (inviteBtnWidth * 0.05), 0);
		inviteBtn.setText(AppManager.getInstance().getDB()
				.getTranslation("SHARE_APP"));
		inviteBtn.setBackgroundDrawable(state);
		inviteBtn.setTextSize(textSize);
	}

	/**
	 * Sets the list box to 80% of the screen width, centred below the tabs, and records listHeight
	 * for row sizing.
	 */
	private void renderList() {

		listWidth = (int) (screenWidth * 0.8);
		// listHeight is 60% of the screen and is used only by setSizeOfListItems; the box itself
		// is given the full screen height in its layout params.
		listHeight = (int) (screenHeight * 0.6);

		listLayout = (RelativeLayout) findViewById(R.id.MenuBoxLayout);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				listWidth, screenHeight);
		listParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		listParams.addRule(RelativeLayout.BELOW, R.id.TabsLayout);
		listLayout.setLayoutParams(listParams);
		listLayout
				.setBackgroundDrawable(BmpResourceManager.getInstance()
						.getResBitmapDrawable(
								"inner_page_bg_listbox_3", false));

	}

	/**
	 * The tab strip is 90% of the list width, aligned with the list box and placed below the back
	 * button.
	 */
	private void renderTabs() {
		int tabsWidth = (int) (listWidth * 0.9);
		// The height is 7% of the screen, at least 30; the text size is that height times the
		// resolution-based percentage. For a 480-high screen, 33 is the height and 14 the text
		// size at 0.45.
		int tabsHeigth = (int) (screenHeight * 0.07);
		if (tabsHeigth < 30) {
			tabsHeigth = 30;
		}
		int textSize = (int) (tabsHeigth * tabsTextSizePercentage);

		tabsLayout = (LinearLayout) findViewById(R.id.TabsLayout);
		RelativeLayout.LayoutParams tabsParams = new RelativeLayout.LayoutParams(
				tabsWidth, tabsHeigth);
		tabsParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.MenuBoxLayout);
		tabsParams.addRule(RelativeLayout.BELOW, R.id.BackBtnTop);
		tabsLayout.setLayoutParams(tabsParams);
		for (Button btn : tabButtons) {
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

	}

	/**
	 * Sizes one newly inflated row from listHeight. For listHeight 600: image 150, padding 24,
	 * buttons 67 high and 234 wide, text 33, status icon 26, image margin 45, date margin 15.
	 */
	private void setSizeOfListItems(ItemsAdapter.ViewHolder holder,
			View convertView) {
		int imageSize = (int) (listHeight * 0.25);
		int rowPadding = (int) (listHeight * 0.04);
		int btnHeight = (int) (imageSize * 0.45);
		int btnWidth = (int) (btnHeight * 3.5);
		int textSize = (int) (btnHeight * 0.5);
		int onOffIcon = (int) (textSize * 0.8);
		int imageMargin = (int) (imageSize * 0.3);
		int dateMargin = (int) (imageSize * 0.1);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				imageSize, imageSize);
		imageParams.rightMargin = imageMargin;
		holder.playerImage.setLayoutParams(imageParams);

		LinearLayout.LayoutParams onOffIconParams = new LinearLayout.LayoutParams(
				onOffIcon, onOffIcon);
		holder.onOffLineIcon.setLayoutParams(onOffIconParams);

		RelativeLayout.LayoutParams btn1Param = new RelativeLayout.LayoutParams(
				btnWidth, btnHeight);
		btn1Param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn1Param.addRule(RelativeLayout.ALIGN_TOP, R.id.PlayerImage);
		holder.btn1.setLayoutParams(btn1Param);
		holder.btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		RelativeLayout.LayoutParams btn2Param = new RelativeLayout.LayoutParams(
				btnWidth, btnHeight);
		btn2Param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn2Param.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.PlayerImage);
		holder.btn2.setLayoutParams(btn2Param);
		holder.btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		holder.playerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		((ViewGroup.MarginLayoutParams) holder.dateText.getLayoutParams()).rightMargin = dateMargin;
		holder.date.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.positionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		((ViewGroup.MarginLayoutParams) holder.dateText.getLayoutParams()).rightMargin = dateMargin;
		holder.position.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.serverNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// Only category 3 rows show a balance, so only they get the coin icon and sizes for the
		// balance and experience texts.
		if (mCategory == 3) {
			Drawable drawable = BmpResourceManager.getInstance()
					.getResBitmapDrawable(
							"coin_small", true);
			holder.balanceIcon.setBackgroundDrawable(drawable);
			holder.balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			holder.rankXpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		}

		convertView.findViewById(R.id.PlayerTitleInfo).setPadding(rowPadding,
				rowPadding, rowPadding, rowPadding);

	}

	/**
	 * Small screens use a smaller tab text ratio; any other resolution value leaves
	 * tabsTextSizePercentage at 0.
	 */
	private void initAttrs() {
		BmpResourceManager.ScreenResolution scrRes = BmpResourceManager.getInstance()
				.getScreenRes();
		switch (scrRes) {
		case SMALL:
			tabsTextSizePercentage = 0.3f;
			break;
		case MEDIUM:
		case LARGE:
		case X_LARGE:
		case XX_LARGE:
			tabsTextSizePercentage = 0.45f;
			break;
		default:
			break;
		}
	}

	/**
	 * Builds rows for the current tab only, and receives download results for avatars and
	 * achievement images, which it caches by URL and announces through the activity's handler.
	 */
	public class ItemsAdapter extends BaseAdapter implements
			UrlBitmapFactory.UrlBitmapFactoryListener {
		private static final String EXTRA_PLAYER_IMAGE = "PlayerImage";
		private static final String EXTRA_ACHIEVEMENT_IMAGE = "AchievmentImage";
		private LayoutInflater mInflater;
		/**
		 * Category data by list code as a string; the tab order is held separately in
		 * currentPlayerInfoTabs.
		 */
		public Hashtable<String, PlayerInfoListCategoryData> playerInfoCategoryData;
		/**
		 * Avatar bitmaps by image URL, shared by all tabs; clearBitmapData recycles them, skipping
		 * the shared default avatar.
		 */
		private HashMap<String, Bitmap> avatarHttpRequest;
		/**
		 * Achievement bitmaps by URL; writes and the cleanup happen under
		 * synAchievmentHttpRequest.
		 */
		private HashMap<String, Bitmap> achievmentHttpRequest;
		private Bitmap online;
		private Bitmap offline;
		// list codes of the tabs currently shown
		public ArrayList<String> currentPlayerInfoTabs;
		/**
		 * Single page buttons reused by every stub row; each getView call re-attaches one and
		 * replaces its click listener.
		 */
		private Button nextPage;
		private Button prevPage;

		public PlayerInfoListCategoryData getCurrentCategoryTab() {
			return getCategoryTab(currentTab);
		}

		/**
		 * Returns null when there are no tabs; otherwise tab must be a valid index into
		 * currentPlayerInfoTabs, and the result is null if that code has no stored category.
		 */
		public PlayerInfoListCategoryData getCategoryTab(int tab) {
			return !currentPlayerInfoTabs.isEmpty() ? playerInfoCategoryData
					.get(currentPlayerInfoTabs.get(tab)) : null;
		}

		/*
		 * needed for tabs
		 */
		public Vector<PlayerInfoItemData> getCurrentPlayerInfoListVect() {
			PlayerInfoListCategoryData pmd = getCurrentCategoryTab();
			return pmd != null ? pmd.playersVec : null;
		}

		/**
		 * Uses mActivity, so the adapter can only be created once the activity has been set up,
		 * which initLayout does.
		 */
		public ItemsAdapter() {
			mInflater = LayoutInflater.from(mActivity);
			currentTab = 0;
			playerInfoCategoryData = new Hashtable<String, PlayerInfoListCategoryData>();
			avatarHttpRequest = new HashMap<String, Bitmap>();
			synchronized (synAchievmentHttpRequest) {
				achievmentHttpRequest = new HashMap<String, Bitmap>();
			}
			// A decode failure is only logged, leaving the online or offline icon null.
			try {
				online = BitmapFactory.decodeResource(mActivity.getResources(),
						R.drawable.online_icon);
				offline = BitmapFactory.decodeResource(
						mActivity.getResources(), R.drawable.offline);

			} catch (Exception e) {
				MyLog.printException(this, e);
			}
			currentPlayerInfoTabs = new ArrayList<String>();
			DataStoredManager db = AppManager.getInstance().getDB();
			nextPage = new Button(mActivity);
			nextPage.setBackgroundDrawable(new DisposableStateListDrawable(
					DisposableStateListDrawable.StateListType.PRESSED, "default_btn_small_normal",
					"default_btn_small_clicked", true));
			nextPage.setTextColor(Color.WHITE);
			nextPage.setText(db
					.getTranslation("BUTTON_NEXT_PAGE"));
			prevPage = new Button(mActivity);
			prevPage.setBackgroundDrawable(new DisposableStateListDrawable(
					DisposableStateListDrawable.StateListType.PRESSED, "default_btn_small_normal",
					"default_btn_small_clicked", true));
			prevPage.setTextColor(Color.WHITE);
			prevPage.setText(db
					.getTranslation("BUTTON_PREV_PAGE"));
		}

		/**
		 * Counts the current tab's rows, including page stub rows, and 0 when there is no current
		 * category.
		 */
		@Override
		public int getCount() {
			Vector<PlayerInfoItemData> v = getCurrentPlayerInfoListVect();
			return v != null ? v.size() : 0;
		}

		/**
		 * Items are addressed by position; callers read player data from the current vector
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Stub rows become centred page buttons; other rows reuse or inflate a tagged row view,
		 * then fill the name, avatar, achievement, action buttons and the fields for the category
		 * type. A position past the end yields an empty view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			PlayerInfoListCategoryData category = getCurrentCategoryTab();
			Vector<PlayerInfoItemData> playersTabVect = getCurrentPlayerInfoListVect();
			View view;
			if (playersTabVect != null && position < playersTabVect.size()) {
				PlayerInfoItemData pid = playersTabVect.get(position);
				DataStoredManager db = AppManager.getInstance().getDB();
				View.OnClickListener listener;
				/*
				 * when request more list it need to button-nextPage
				 */
				if (pid.isStub) {
					// A stub at position 0 is always the previous-page marker, since
					// setPlayerInfoList inserts it first; any other stub is the next-page marker.
					if (position == 0) {
						// The previous page starts one page earlier but not below 0: startIndex 30
						// gives 5, startIndex 10 gives 0.
						listener = new nextPageBtnOnClick(category.startIndex
								- MAX_ITEM_LIST_COUNT > 0 ? category.startIndex
								- MAX_ITEM_LIST_COUNT : 0,
								MAX_ITEM_LIST_COUNT, category.listCode);
						prevPage.setOnClickListener(listener);// when click on
																// this button
																// request list
						// for previous page
						view = renderNextPrevBtns(prevPage);
					} else {
						listener = new nextPageBtnOnClick(category.startIndex
								+ MAX_ITEM_LIST_COUNT, MAX_ITEM_LIST_COUNT,
								category.listCode);
						nextPage.setOnClickListener(listener);// when click on
																// this button
																// request list
						// for next page
						view = renderNextPrevBtns(nextPage);
					}
				} else {

					// Page button rows carry no tag, so a recycled one cannot be reused as a
					// player row and a new row is inflated instead.
					if (convertView == null || convertView.getTag() == null) {
						convertView = mInflater.inflate(
								R.layout.buddy_info_row, null);

						holder = new ViewHolder();

						holder.playerName = (TextView) convertView
								.findViewById(R.id.PlayerName);
						holder.playerImage = (ImageView) convertView
								.findViewById(R.id.PlayerImage);

						holder.playerAchievement = (ImageView) convertView
								.findViewById(R.id.PlayerAchievement);

						holder.position = (TextView) convertView
								.findViewById(R.id.Position);
						holder.positionText = (TextView) convertView
								.findViewById(R.id.PositionText);
						holder.dateText = (TextView) convertView
								.findViewById(R.id.DateText);
						holder.date = (TextView) convertView
								.findViewById(R.id.Date);

						holder.descriptionText = (TextView) convertView
								.findViewById(R.id.DescriptionText);
						holder.serverNameText = (TextView) convertView
								.findViewById(R.id.ServerNameText);
						holder.onOffLineIcon = (ImageView) convertView
								.findViewById(R.id.OnOffLineIcon);
						holder.rankBarView = (RankBarView) convertView
								.findViewById(R.id.PlayerRank);
						holder.btn1 = (Button) convertView.findViewById(R.id.Btn1);
						holder.btn1.setBackgroundDrawable(new DisposableStateListDrawable(
								DisposableStateListDrawable.StateListType.PRESSED,
								"default_btn_small_normal",
								"default_btn_small_clicked", true));

						holder.btn2 = (Button) convertView.findViewById(R.id.Btn2);
						holder.btn2.setBackgroundDrawable(new DisposableStateListDrawable(
								DisposableStateListDrawable.StateListType.PRESSED,
								"default_btn_small_normal",
								"default_btn_small_clicked", true));
						holder.rankXpText = (TextView) convertView
								.findViewById(R.id.RankXpText);
						holder.balanceText = (TextView) convertView
								.findViewById(R.id.BalanceText);
						holder.balanceIcon = (ImageView) convertView
								.findViewById(R.id.BalanceIcon);
						holder.rankBadgeLayout = (FrameLayout) convertView
								.findViewById(R.id.RankBadgeLayout);
						holder.rankBadge = (ImageView) convertView
								.findViewById(R.id.RankBadge);

						// Sizes are only applied on inflation; recycled rows keep them.
						setSizeOfListItems(holder, convertView);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					holder.playerName.setText(pid.name);

					// Returns the cached or immediately available avatar, or the default avatar
					// while a download is pending; the row is refreshed once onGettingBitmap
					// stores the result.
					Bitmap image = getImageFromUrlBitmapFactory(pid.imageUrl,
							EXTRA_PLAYER_IMAGE);
					holder.playerImage.setImageBitmap(image);
					// Buddy lists open the More menu from the avatar; category 3 does so only for
					// list code 0, with the shorter menu without delete.
					if (mCategory == 1) {
						listener = new PlayerBtnOnClick(
								PlayerBtnOnClick.PALYER_BTN_CLICK, position);
						holder.playerImage.setOnClickListener(listener);// Click
																		// player
																		// image
						// ->
						// more
						// window
					} else if (mCategory == 3) {
						// Other category 3 lists turn the avatar off as a click target when it was
						// clickable or the row is this player's own account.
						if (category.listCode == 0) {
							View.OnClickListener l = new PlayerBtnOnClick(
									PlayerBtnOnClick.PALYER_BTN_MY_SELF,
									position);
							holder.playerImage.setOnClickListener(l);
						} else if (holder.playerImage.isClickable()
								|| AppManager.getInstance().getDB()
										.isMyAccount(pid.id)) {
							holder.playerImage.setClickable(false);
						}
					}

					holder.date.setText(pid.date);
					holder.rankBarView.setRanking(pid.rank, pid.experience);

					// The achievement image is shown only once its bitmap is available; until then
					// it stays invisible.
					if (pid.lastAchievement != null) {
						Bitmap achievment = getImageFromUrlBitmapFactory(
								pid.lastAchievement.url,
								EXTRA_ACHIEVEMENT_IMAGE);

						if (achievment != null) {
							holder.playerAchievement.setImageBitmap(achievment);
							holder.playerAchievement
									.setVisibility(RelativeLayout.VISIBLE);
						} else {
							holder.playerAchievement
									.setVisibility(RelativeLayout.INVISIBLE);
						}
					} else {
						holder.playerAchievement
								.setVisibility(RelativeLayout.INVISIBLE);
					}

					// Action status chooses the buttons: 1 shows only More on the second button, 2
					// shows Accept and Reject, 3 shows only Add Buddy, and any other value hides
					// both.
					switch (pid.actionStatus) {
					case 1:
						holder.btn1.setVisibility(View.INVISIBLE);
						holder.btn2.setText(db
								.getTranslation("MORE"));
						listener = new PlayerBtnOnClick(
								PlayerBtnOnClick.PALYER_BTN_CLICK, position);
						holder.btn2.setOnClickListener(listener);
						holder.btn2.setVisibility(View.VISIBLE);
						break;
					case 2:
						holder.btn1
								.setText(db
										.getTranslation("BUTTON_ACCEPT"));
						listener = new PlayerBtnOnClick(
								PlayerBtnOnClick.PALYER_BTN_ACCEPT_BUDDY,
								position);
						holder.btn1.setOnClickListener(listener);
						holder.btn1.setVisibility(View.VISIBLE);
						holder.btn2
								.setText(db
										.getTranslation("BUTTON_REJECT"));
						listener = new PlayerBtnOnClick(
								PlayerBtnOnClick.PALYER_BTN_REJECT_BUDDY,
								position);
						holder.btn2.setOnClickListener(listener);
						holder.btn2.setVisibility(View.VISIBLE);
						break;
					case 3:
						holder.btn1
								.setText(db
										.getTranslation("ADD_BUDDY"));
						listener = new PlayerBtnOnClick(
								PlayerBtnOnClick.PALYER_BTN_ADD_BUDDY,
								position);
						holder.btn1.setOnClickListener(listener);
						holder.btn1.setVisibility(View.VISIBLE);
						holder.btn2.setVisibility(View.INVISIBLE);
						break;
					default:
						holder.btn1.setVisibility(RelativeLayout.INVISIBLE);
						holder.btn2.setVisibility(RelativeLayout.INVISIBLE);
						break;
					}

					// The category type, not mCategory, decides which details a row shows: 1 shows
					// online state, server and join date, 2 shows the description and win date, 3
					// shows position, experience, rank badge and balance.
					switch (category.category) {
					case 1:// Buddy

						// Online status 2 or 3 counts as online; every other value is shown as
						// offline.
						switch (pid.onlineStatus) {
						case 2:
						case 3:
							holder.descriptionText.setText(db
									.getTranslation("ONLINE"));
							holder.onOffLineIcon.setImageBitmap(online);
							break;

						default:
							holder.descriptionText.setText(db
									.getTranslation("OFFLINE"));
							holder.onOffLineIcon.setImageBitmap(offline);
							break;
						}
						if (pid.gameServerDisplayName != null) {
							holder.serverNameText
									.setText("(" + pid.gameServerDisplayName
											+ ")");
						} else {
							holder.serverNameText.setText(null);
						}
						holder.onOffLineIcon.setVisibility(View.VISIBLE);
						holder.dateText.setText(db
								.getTranslation("JOIN_DATE"));
						break;

					case 2:

						holder.descriptionText.setText(pid.description);
						holder.onOffLineIcon.setVisibility(View.GONE);
						holder.dateText.setText(db
								.getTranslation("WIN_DATE"));
						break;
					case 3:
						holder.position.setVisibility(View.VISIBLE);
						holder.positionText.setVisibility(View.VISIBLE);
						holder.date.setVisibility(View.INVISIBLE);
						holder.dateText.setVisibility(View.INVISIBLE);

						holder.onOffLineIcon.setVisibility(View.INVISIBLE);
						holder.position.setText("#" + pid.position);
						holder.positionText.setText(db
								.getTranslation("POSITION")
								+ " ");
						holder.rankXpText.setVisibility(View.VISIBLE);
						holder.rankXpText.setText(AppGenUtils
								.getNumberDividerFormat(pid.experience));

						// five ranks per badge background
						int rankSign = pid.rank % 5;
						if (rankSign == 0) {
							rankSign = 5;
						}
						// The badge background rises by one every five ranks and the sign cycles 1
						// to 5 within it. Rank 7 gives sign 2 and background ceil(1.4) = 2; rank
						// 10 gives sign 5 and background 2; rank 0 or below is raised to 1 for
						// both.
						float rankBg = ((float) pid.rank / 5.0f);
						int rankSignBg = (int) Math.ceil(rankBg);
						if (rankSignBg <= 0) {
							rankSignBg = 1;
						}
						if (rankSign <= 0) {
							rankSign = 1;
						}
						holder.rankBadgeLayout.setVisibility(View.VISIBLE);
						Drawable rankBgImg = BmpResourceManager.getInstance()
								.getResBitmapDrawable(
										"rank_bg_0" + rankSignBg, true);
						holder.rankBadgeLayout
								.setBackgroundDrawable(rankBgImg);
						holder.rankBadge.setImageDrawable(BmpResourceManager
								.getInstance().getResBitmapDrawable(
										"rank_sign_0" + rankSign, true));
						holder.balanceText.setVisibility(View.VISIBLE);
						holder.balanceText.setText(AppGenUtils
								.getNumberDividerFormat(pid.balance));
						holder.balanceIcon.setMinimumWidth(rankBgImg
								.getIntrinsicWidth());
						holder.balanceIcon.setMinimumHeight(rankBgImg
								.getIntrinsicWidth());
						holder.balanceIcon.setVisibility(View.VISIBLE);

						break;
					}
					view = convertView;
				}
			} else {
				view = new View(mActivity);
			}
			return view;
		}

		/**
		 * Helper function that connects between the class and UrlBitmapFactory
		 * helper class
		 * 
		 */
		private Bitmap getImageFromUrlBitmapFactory(String url,
				String bitmapFactoryType) {
			// Picks the cache by the type tag; an unknown tag skips caching and downloading and
			// returns null.
			HashMap<String, Bitmap> hash = null;
			if (bitmapFactoryType.equals(EXTRA_PLAYER_IMAGE))
				hash = avatarHttpRequest;
			else if (bitmapFactoryType.equals(EXTRA_ACHIEVEMENT_IMAGE))
				hash = achievmentHttpRequest;

			Bitmap image = null;
			if (hash != null) {
				image = hash.get(url);
				// On a miss the factory is asked for the bitmap, with this adapter as listener for
				// a later download; relative URLs use the mode that saves to the database.
				if (image == null) {
					UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(url,
							this,
							(UrlBitmapFactory.isRelativeUrl(url) ? UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB
									: UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE));
					message.addExtra(bitmapFactoryType, url);
					image = UrlBitmapFactory.getInstance().createBitmap(message);
					// Only avatars fall back to the default image; a missing achievement stays
					// null, and a stored null is treated as a miss again on the next call.
					if (image == null
							&& bitmapFactoryType.equals(EXTRA_PLAYER_IMAGE)) {
						image = AppManager.getInstance().getDefaultAvatar();
					}
					hash.put(url, image);
				}
			}
			return image;
		}

		@Override
		public void onBitmapFactoryError(String error,
				UrlBitmapFactory.BitmapFactoryBundle messageData) {

		}

		/**
		 * The extra set in getImageFromUrlBitmapFactory tells which cache the result belongs to,
		 * and the data id is the URL key used there.
		 */
		@Override
		public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle messageData) {
			if (messageData.getExtra(EXTRA_PLAYER_IMAGE) != null) {
				avatarHttpRequest.put(messageData.getDataId(),
						messageData.outBitmap);
			} else if (messageData.getExtra(EXTRA_ACHIEVEMENT_IMAGE) != null) {
				synchronized (synAchievmentHttpRequest) {
					achievmentHttpRequest.put(messageData.getDataId(),
							messageData.outBitmap);
				}
			}
			// This callback may run off the UI thread, so the row refresh is posted to the handler
			// instead of calling notifyDataSetChanged here.
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}

		/**
		 * Requests one page of a list code from a start index; the reply replaces that tab's data
		 * through setPlayerInfoList.
		 */
		private class nextPageBtnOnClick implements View.OnClickListener {
			private int count;
			private int startIndex;
			private int listCode;

			public nextPageBtnOnClick(int startIndex, int count, int listCode) {
				this.startIndex = startIndex;
				this.count = count;
				this.listCode = listCode;
			}

			@Override
			public void onClick(View v) {
				AppManager.getInstance().getApi()
						.getPlayerInfoList(startIndex, count, listCode, mCategory);
			}
		}

		/**
		 * Wraps a shared page button in a new centred row that is half the list width and 10% of
		 * the screen high.
		 */
		private View renderNextPrevBtns(Button btn) {
			int btnWidth = (int) (listWidth * 0.5);
			int btnHeigth = (int) (screenHeight * 0.1);

			LinearLayout btnLayout = new LinearLayout(mActivity);
			btnLayout.setGravity(Gravity.CENTER);
			AbsListView.LayoutParams btnLayoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			btnLayout.setLayoutParams(btnLayoutParams);

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
					btnWidth, btnHeigth);
			btnParams.gravity = Gravity.CENTER;
			btn.setLayoutParams(btnParams);
			btn.setPadding(0, 0, 0, 0);

			// The button is shared between rows, and a view may have only one parent, so it is
			// detached from the previous row before being added.
			if (btn.getParent() != null) {
				((LinearLayout) btn.getParent()).removeView(btn);
			}
			btnLayout.addView(btn);

			return btnLayout;

		}

		/**
		 * Caches the row's child views in the row tag, so recycled rows skip the findViewById
		 * lookups and re-sizing.
		 */
		class ViewHolder {
			TextView playerName;
			ImageView playerImage;
			ImageView playerAchievement;
			TextView position;
			TextView positionText;
			TextView dateText;
			TextView date;
			TextView descriptionText;
			ImageView onOffLineIcon;
			RankBarView rankBarView;
			Button btn1;
			Button btn2;
			TextView serverNameText;
			TextView rankXpText;
			TextView balanceText;
			ImageView balanceIcon;
			FrameLayout rankBadgeLayout;
			ImageView rankBadge;
		}
	}

	/**
	 * Handles the messages sent to this activity.
	 */
	private class MyHandler extends Handler {

		/**
		 * The message object is cast according to its code, so senders must pair MSG_SET_LIST with
		 * a DataObjectList and MSG_BUDDY_UPDATE with BuddyUpdateData.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_LIST:
				DataObjectList dol = (DataObjectList) msg.obj;
				setPlayerInfoList((PlayerInfoListCategoryData[]) dol.getList());
				break;
			case MSG_RELOAD_LIST:
				reloadList();
				break;
			case MSG_BUDDY_UPDATE:
				setBuddyUpdate((BuddyUpdateData) msg.obj);
				break;
			case MSG_REFRESH_LIST:
				playersInfoItemAdapter.notifyDataSetChanged();
				break;

			}
		}
	}

	/**
	 * Listener bound to a row position and an action type; it serves both the row buttons and the
	 * More dialog it opens, reading the player from the current tab's vector when clicked.
	 */
	private class PlayerBtnOnClick implements View.OnClickListener,
			DialogInterface.OnClickListener {

		private int position;
		private int type;
		public static final int PALYER_BTN_CLICK = 0;
		public static final int PALYER_BTN_MORE = 1;
		public static final int PALYER_BTN_ACCEPT_BUDDY = 3;
		public static final int PALYER_BTN_REJECT_BUDDY = 4;
		public static final int PALYER_BTN_ADD_BUDDY = 5;
		public static final int PALYER_BTN_MY_SELF = 7;

		public PlayerBtnOnClick(int type, int position) {
			this.position = position;
			this.type = type;
		}

		/**
		 * The position is checked against the current vector at click time, because the list may
		 * have changed since the row was built.
		 */
		@Override
		public void onClick(View v) {
			Vector<PlayerInfoItemData> buddiesTabData = playersInfoItemAdapter
					.getCurrentPlayerInfoListVect();
			if (buddiesTabData != null && position < buddiesTabData.size()) {
				ApplicationAPI api = AppManager.getInstance().getApi();
				DataStoredManager db = AppManager.getInstance().getDB();
				PlayerInfoItemData bid = buddiesTabData.get(position);

				// Clicks on this player's own account are ignored for every action type.
				if (!db.getAccountId().equals(((PlayerInfoItemData) playersInfoItemAdapter
						.getCurrentPlayerInfoListVect().get(position)).id)) {
					switch (type) {
					case PALYER_BTN_CLICK:// Position position
						// bid
						executeListPopUp(
								db.getTranslation("MORE"),
								new String[] {
										db.getTranslation("SEND_MESSAGE"),
										db.getTranslation("BUTTON_CANCEL"),
										db.getTranslation("BUTTON_DELETE_FRIEND") },
								this);
						break;
					case PALYER_BTN_MORE:
						// A redirect is applied only when both an address and a positive port are
						// present, before the buddy action is sent and the loading state is shown.
						if (bid.redirectAddress != null && bid.redirectPort > 0) {
							api.changeConnectorAddressAndPort(bid.redirectAddress,
									bid.redirectPort, bid.redirectMessage);
						}
						api.buddyAction(bid.id, 1, true);
						setGameLoading(true);
						break;
					case PALYER_BTN_ACCEPT_BUDDY: // Accept
						api.buddyAction(bid.id, 3, true);
						break;

					case PALYER_BTN_REJECT_BUDDY: // Reject
						api.buddyAction(bid.id, 4, true);
						break;

					case PALYER_BTN_MY_SELF:
						executeListPopUp(
								db.getTranslation("MORE"),
								new String[] {
										db.getTranslation("SEND_MESSAGE"),
										db.getTranslation("BUTTON_CANCEL") },
								this);
						break;
					}
				}
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DataStoredManager db = AppManager.getInstance().getDB();
			switch (which) {
			case 2:// delete Buddy
				String message = db
						.getTranslation("DELETE_BUDDY_MESSAGE")
						+ ((PlayerInfoItemData) playersInfoItemAdapter
								.getCurrentPlayerInfoListVect().get(position)).name;
				  PopUpGenData popUpData = new PopUpGenData(); 				
				  popUpData.message =message;
				  // Delete is only sent when the confirm button runs; the cancel button has no
				  // action.
				  popUpData.setButtons( new ButtonData(new Action(false) {
							@Override
							protected boolean runAction() 
							{
								// Delete BUDDY
								AppManager
									.getInstance()
									.getApi()
									.buddyAction(
											((PlayerInfoItemData) playersInfoItemAdapter
													.getCurrentPlayerInfoListVect()
													.get(position)).id,
											2, true);																			
								return false;
							}				  
				  }, 		db
						.getTranslation("BUTTON_DELETE_FRIEND"),
						null ),
				  		new ButtonData(  (Action)null, db
								.getTranslation("BUTTON_CANCEL"), (String)null)  );
				  showPopUp(popUpData);
				 
				break;
			// Opens the inbox in send mode, passing the buddy's id, name and image URL.
			case 0:
				// start Inbox Activity with pass parameter - Send Message
				Intent i = new Intent(mActivity, InboxActivity.class);
				i.putExtra("mode", 1);
				i.putExtra(
						"buddyId",
						((PlayerInfoItemData) playersInfoItemAdapter
								.getCurrentPlayerInfoListVect().get(position)).id);
				i.putExtra(
						"buddyName",
						((PlayerInfoItemData) playersInfoItemAdapter
								.getCurrentPlayerInfoListVect().get(position)).name);
				i.putExtra(
						"buddyUrl",
						((PlayerInfoItemData) playersInfoItemAdapter
								.getCurrentPlayerInfoListVect().get(position)).imageUrl);
				AppManager.getInstance().setActivity(mActivity, i, mActivity,
						null, true);
				break;
			}
		}
	}
}
