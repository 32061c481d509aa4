/*
 * Shows a friends screen where the player's buddies are sorted into up to three tabbed categories,
 * fetched page by page from the server and shown in a ListView. Server objects reach
 * dataObjectReceiver, which posts them as Messages to MyHandler; the handler then merges pages,
 * moves buddies between categories or opens the challenge-cost popup. ItemsAdapter owns the shared
 * state: categories keyed by list code, the ordered list of tab keys, and a cache of avatar
 * bitmaps by URL. currentTab selects which category the adapter shows, and row buttons send
 * challenge, accept, reject and paging requests through the API.
 */
package com.telletia.dragonships.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.BuddyUpdateData;
import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.Data.PlayWithFriendListData;
import com.telletia.dragonships.Data.PlayWithFriendsInfoItemData;
import com.telletia.dragonships.Data.TourTableHeaderData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.ChallengeCostPopup;
import com.telletia.dragonships.components.MenuLayout;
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
import com.telletia.infra.ui.manager.BmpResourceManager.KeepRatio;
import com.telletia.infra.ui.manager.BmpResourceManager.ScreenResolution;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Vector;

public class PlayWithFriendsActivity extends ApplicationActivity {

	/**
	 * Sets the size of tabButtons and the number of distinct list codes setPlayerInfoList will
	 * turn into tabs; categories arriving once three tabs exist are dropped.
	 */
	public static final int MAX_TABS_COUNT = 3;
	/**
	 * Page size: the count requested per fetch, the cap on players copied from each category, and
	 * the step used to compute the next and previous page start indices.
	 */
	public static final int MAX_ITEM_LIST_COUNT = 25;
	/**
	 * List code passed to getChallengeTables when the challenge button of a buddy row is pressed.
	 */
	private static final int CHALLENGE_LIST_CODE = 2;
	/**
	 * Codes handled by MyHandler; dataObjectReceiver and the bitmap callback post them so list
	 * changes run on the handler's thread.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_BUDDY_UPDATE = 2;
	protected static final int MSG_REFRESH_LIST = 3;
	protected static final int MSG_SHOW_POPUP = 4;
	
	private ListView friendsList;
	
	TextView emptyListText;
	/**
	 * Index into ItemsAdapter.currentPlayerInfoTabs; setCurrentTab falls back to 0 for
	 * out-of-range ids, and the adapter constructor also resets it.
	 */
	private int currentTab;
	private Button[] tabButtons;
	private int screenWidth;
	private int screenHeight;
	private int listWidth;
	private int listHeight;
	private RelativeLayout listLayout;
	private Handler mHandler;
	private MenuLayout menuLayout;
	ItemsAdapter playersInfoItemAdapter;
	private float tabsTextSizePercentage;
	/**
	 * Id of the buddy last chosen for a challenge, stored at click time so MSG_SHOW_POPUP can give
	 * it to ChallengeCostPopup when the table list arrives.
	 */
	private String buddyId;
	private LinearLayout tabsLayout;
	/**
	 * When true, the next onResume skips reloading the list; onResume resets it every time.
	 */
	private boolean invitePressed = false;
	@Override
	protected void initContentView() {
		setContentView(R.layout.menu_layout);
	}
	
	@Override
	protected void initLayout() {
		// background image
		((ImageView) findViewById(R.id.MainBg)).setImageBitmap(AppManager.getInstance().getBackgroundBitmap());

		// load menuLayout
		menuLayout = (MenuLayout) findViewById(R.id.Main_Layout);
		menuLayout.init(R.layout.tabs_list_layout);
		//remove unneed buttons
		menuLayout.mainLayout.findViewById(R.id.InviteFriends).setVisibility(View.GONE);
		menuLayout.mainLayout.findViewById(R.id.BackBtnTop).setVisibility(View.GONE);
		menuLayout.mainLayout.findViewById(R.id.TabsLayout).setVisibility(View.GONE);
		// Must run before setSizeOfLayout, because renderTabs scales the tab text by
		// tabsTextSizePercentage.
		initAttrs();
		emptyListText = (TextView) findViewById(R.id.EmptyListText);
		playersInfoItemAdapter = new ItemsAdapter();
		friendsList = (ListView) findViewById(R.id.FriendsList);
		friendsList.setAdapter(playersInfoItemAdapter);
		// The empty view appears whenever the adapter count is 0, and its text switches between
		// the loading message and the per-tab empty messages.
		friendsList.setEmptyView(emptyListText);
		
		tabButtons = new Button[MAX_TABS_COUNT];
		
		tabButtons[0] = ((Button)findViewById(R.id.Tab1Btn));
		tabButtons[1] = ((Button)findViewById(R.id.Tab2Btn));
		tabButtons[2] = ((Button)findViewById(R.id.Tab3Btn));
		for(int i=0;i<tabButtons.length;i++){
			// Tabs start hidden; setTabsView shows one button per category currently held.
			tabButtons[i].setVisibility(View.GONE);
			tabButtons[i].setPadding(0, 0, 0, 0);
			// A final copy of the index for the listener; clicking the already selected tab does
			// nothing.
			final int tabId = i;
			tabButtons[tabId].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
										
					if (currentTab != tabId) {
						setCurrentTab(tabId);						
					}					
				}
			});
		}

		// Comes after tabButtons is filled, since renderTabs sets the text size on each button.
		setSizeOfLayout();
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Handler created here, so messages posted from dataObjectReceiver and the bitmap callback
		// run on this thread.
		mHandler = new MyHandler();
	}
		
	
	@Override
	protected void onRestart() {
		menuLayout.onRestart();
		super.onRestart();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		menuLayout.onNewIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is forwarded to menuLayout; the request code and data are not.
		menuLayout.onActivityResult(resultCode);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		menuLayout.onResume();
		// A normal resume refetches the first page of every category, throwing away earlier
		// paging.
		if (!invitePressed) {
			reloadList();
		}
		invitePressed = false;
	}
		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is passed to menuLayout, and super.onKeyDown is not called for that key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			menuLayout.onBackKey();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	public void dispose() 
    {
		menuLayout.onDestory();
		
		// Runs before the adapter maps are cleared, because onDestroyBitmaps snapshots the cached
		// avatars that will be recycled.
		onDestroyBitmaps();
		if (playersInfoItemAdapter != null) {
			if (playersInfoItemAdapter.playWithFriendListData != null) {
				playersInfoItemAdapter.playWithFriendListData.clear();
			}
			if (playersInfoItemAdapter.avatarHttpRequest != null) {
				playersInfoItemAdapter.avatarHttpRequest.clear();
			}
			if (playersInfoItemAdapter.currentPlayerInfoTabs != null) {
				playersInfoItemAdapter.currentPlayerInfoTabs.clear();
			}
		}
		
         // Releases the coin icon scaled for the row layout.
         playersInfoItemAdapter.dispose();
         
		super.dispose();
    }
	    
    private void onDestroyBitmaps(){
    	// The values are copied on the caller's thread, so clearing avatarHttpRequest right after
    	// in dispose does not empty the list the worker recycles.
    	final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>(playersInfoItemAdapter.avatarHttpRequest.values());
    	Thread destroyBitmaps = new Thread(new Runnable() {
			@Override
			public void run() {
				// The default avatar is shared and stored in the cache as a placeholder, so it is
				// skipped rather than recycled.
				Bitmap defaultAvatar = AppManager.getInstance().getDefaultAvatar();
				for (Bitmap b : bitmaps) {
					if (b != defaultAvatar) {
						b.recycle();
					}
				}
			}
		});
    	destroyBitmaps.setName("onDestroyBitmaps");
    	// Daemon thread, so the recycling pass never keeps the process alive.
    	destroyBitmaps.setDaemon(true);
    	destroyBitmaps.start();
    }
    
    private void reloadList(){
    	// Wipes categories, tabs and cached avatars, then requests the first page of all lists
    	// with start -1, count 25 and list code -1.
    	clearData();
    	AppManager.getInstance().getApi().getPlayWithFriendsInfoList(-1, MAX_ITEM_LIST_COUNT, -1, 1);
    	// Set after clearData, because clearData's setCurrentTab(0) writes the empty-list text and
    	// would otherwise replace the loading message.
    	emptyListText.setText(AppManager.getInstance().getDB().getTranslation("LOADING_LIST"));
    }
    
    @Override
    public boolean dataObjectReceiver(DataObject obj) {
    	    	
    	// menuLayout sees each object first; the types below are checked only if it declines, and
    	// anything left unhandled goes to the superclass.
    	if (!menuLayout.dataObjectReceiver(obj)) {
			EnumWrapperGen ew = obj.getEWrapper();
			
			// generic data types
			if (ew.getType() == 0) {					
				EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
				
				switch (genType) {
				case INIT:
					InitData id = (InitData) obj;
					// Any login code other than 1 triggers a full reload through the handler.
					if (id.loginCode != 1) {
						mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
					}
					return true;
				}
			}
			// game data types
	    	else if (ew.getType() == 1) {			    	    	
	    		EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) obj.getEWrapper().getEnum();
	    		
	    		switch (gameType) {
				case LIST_TOUR_TABLES:
				{
					// The tour table list opens the challenge-cost popup for buddyId through the
					// handler.
					Message.obtain(mHandler, MSG_SHOW_POPUP, obj).sendToTarget();
				}
					return true;
				case LIST_PLAY_WITH_FRIENDS:
					{
						Message.obtain(mHandler, MSG_SET_LIST, obj).sendToTarget();
					}
					return true;
				case BUDDY_UPDATE:
					Message.obtain(mHandler, MSG_BUDDY_UPDATE,obj).sendToTarget();
					return true; 
				case TABLE:
				{
					// The table is used only when requestTable is set; otherwise false is returned
					// without passing the object to the superclass.
					if (adapter.requestTable) {
							setGameLoading(false);
							Intent i = new Intent(this, GameActivity.class);
							// Opens GameActivity with the received table object after the loading
							// indicator is cleared.
							AppManager.getInstance().setActivity(this, i, this,obj,true);
						} else {
							return false;
						}
						
						return true;
				}
	    		}
	    	}
    	}
        return super.dataObjectReceiver(obj);
    }
   
	public void setPlayerInfoList(PlayWithFriendListData[] picd){
		// Merges a server response into the adapter. A known list code replaces its stored
		// category, and a new one becomes a tab only while fewer than three exist. Each kept
		// category gets a fresh playersVec with at most 25 players plus paging stubs. Example:
		// startIndex 25, totalCount 60, 25 players gives 25+25=50<60, so a next stub is added, and
		// 25>0 adds a prev stub, giving [prev, 25 players, next] with 27 rows.
		ArrayList<String> currentPlayerInfoTabs = playersInfoItemAdapter.currentPlayerInfoTabs;
		
		if(picd==null || picd.length==0){
			// A null or empty response clears every tab and cached avatar.
			clearData();
		}else{
			String catName = null;
			PlayWithFriendListData removedData = null;
			for (PlayWithFriendListData category : picd) {
				boolean isSupport = false;
				
				catName = Integer.toString(category.listCode);
				
				if ( currentPlayerInfoTabs.contains(catName) ){
					isSupport = true;
					// Keeps the replaced category so avatars used only on the old page can be
					// freed after the swap.
					removedData = playersInfoItemAdapter.playWithFriendListData.remove(catName);
				} else if (currentPlayerInfoTabs.size() < MAX_TABS_COUNT) {
					isSupport = true;
					currentPlayerInfoTabs.add(catName);
				}
				
				if (isSupport) {	
					// A replaced key was just removed, so replaced and new categories both get a
					// new vector and are stored under their list code.
					if (!playersInfoItemAdapter.playWithFriendListData.containsKey(catName)) {
						category.playersVec = new Vector<PlayWithFriendsInfoItemData>();
						playersInfoItemAdapter.playWithFriendListData.put(catName, category);
					}
					for(int i = 0 ; i < category.players.length && i < MAX_ITEM_LIST_COUNT ; i++){
						category.playersVec.add(category.players[i]);
					}
					
					if (category.startIndex+MAX_ITEM_LIST_COUNT < category.totalCount) {
						//add the NextPage stub
						category.playersVec.add(new PlayWithFriendsInfoItemData(true));	
					}	
					if (category.startIndex > 0) {
						//add the PrevPage stub
						category.playersVec.add(0,new PlayWithFriendsInfoItemData(true));	
					}
					
				} 
			}
			setTabsView();
			// A single-category response, as a page request returns, selects that category's tab;
			// otherwise tab 0. If the key is not found, the loop ends at size(), and setCurrentTab
			// turns that into 0.
			int checkTab = 0;
			if (picd.length == 1) {
				for (checkTab = 0 ; checkTab < currentPlayerInfoTabs.size() ; checkTab++) {
					if (currentPlayerInfoTabs.get(checkTab).equals(catName)) {
						break;
					}
				}
			}
			setCurrentTab(checkTab);
			
			// Only single-category responses free the old page's avatars, and clearBitmapData
			// keeps any URL still shown in a stored category.
			if (picd.length == 1 && removedData != null && removedData.playersVec != null) {
				clearBitmapData(removedData.playersVec);
			}
		}
	}
	
	private void setBuddyUpdate(BuddyUpdateData bud) {
		// Moves one buddy between categories. The values in fromList and toList are used as tab
		// indices through getCategoryTab. For each source tab where the buddy is found, it is
		// removed and totalCount drops, and it is added to every target tab that does not already
		// list it.
		for (int i=0;i<bud.fromList.length;i++) {	
			
			PlayWithFriendsInfoItemData pid = null;
			PlayWithFriendListData category = playersInfoItemAdapter.getCategoryTab(bud.fromList[i]);
			int j;
			if (category != null) {
				for( j=0 ; j<category.playersVec.size() ; j++){
					if(category.playersVec.elementAt(j).id.equals(bud.buddyId)){
						pid = category.playersVec.elementAt(j);
						category.playersVec.remove(j);
						category.totalCount--;
						break;
					}
				}
			}
			if (pid != null) {
				int k;
				for (j=0;j<bud.toList.length;j++) {
					
					category = playersInfoItemAdapter.getCategoryTab(bud.toList[j]);		

					if(category != null ){
						boolean needMove = true;
						for(k=0 ; k<category.playersVec.size() ; k++){
							if(category.playersVec.elementAt(k).id.equals(bud.buddyId)){
								needMove = false;
								break;
							}
						}
						if(needMove){
							category.totalCount++;
							// Inserts after a leading prev stub so the stub stays at position 0.
							// Example: startIndex 25 with vec[0] a stub gives insertAt 1; a first
							// page gives 0.
							int insertAt = (category.startIndex > 0 && !category.playersVec.isEmpty() && category.playersVec.elementAt(0).isStub) ? 1 : 0;
							category.playersVec.add(insertAt, pid);
						}
					}
				}
			}
		}
		playersInfoItemAdapter.notifyDataSetChanged();
		// Redraws the tab labels so the changed totalCount values show.
		setTabsView();
	}

	/**
     * Set the current tab.
     * @param tabId the index of the tab to select
     */
    public void setCurrentTab(int tabId){
		DataStoredManager db = AppManager.getInstance().getDB();
		// Highlighting uses the raw tabId before clamping, so an out-of-range id leaves no tab
		// highlighted while currentTab falls back to 0.
		for (int i = 0 ; i < tabButtons.length ; i++) {
			if (i == tabId) {
				tabButtons[i].setTextColor(getResources().getColor(R.color.BtnTextColor));
				tabButtons[i].setBackgroundDrawable(BmpResourceManager.getInstance().getResBitmapDrawable("tab_clicked", true));
			} else {
				tabButtons[i].setTextColor(Color.WHITE);
				tabButtons[i].setBackgroundDrawable(BmpResourceManager.getInstance().getResBitmapDrawable("tab_default", true));			
			}
		}
		
		if (tabId >= 0 && tabId < playersInfoItemAdapter.currentPlayerInfoTabs.size()) {
			currentTab = tabId;
		} else {
			currentTab = 0;
		}
		
		Vector<PlayWithFriendsInfoItemData> v = playersInfoItemAdapter.getCurrentPlayerInfoListVect();
		// The empty text depends on tab position: 0 uses NO_BUDDIES_ONLINE, 1 uses NO_BUDDIES, 2
		// uses NO_BUDDIES_PANDING, and NO_BUDDIES when there are no tabs.
		if (v == null || v.isEmpty()) {
			String emptyText = null;
			if(!playersInfoItemAdapter.currentPlayerInfoTabs.isEmpty()){
				switch(currentTab){
					case 0:
						emptyText = db.getTranslation("NO_BUDDIES_ONLINE");
						break;
					case 1:
						emptyText = db.getTranslation("NO_BUDDIES");
						break;
					case 2:
						emptyText =db.getTranslation("NO_BUDDIES_PANDING");
						break;
				}
			}else{
				emptyText = db.getTranslation("NO_BUDDIES");
			}
			emptyListText.setText(emptyText);
		}
		playersInfoItemAdapter.notifyDataSetChanged();
		// Scrolls back to the top after switching tabs or reloading.
		friendsList.setSelection(0);
    }
    
	public void clearData() {
		// Recycles every cached avatar while the cache still holds it; only after that are the
		// maps emptied, then the tabs hidden and tab 0 reselected.
		clearBitmapData(null);
		playersInfoItemAdapter.playWithFriendListData.clear();
		playersInfoItemAdapter.avatarHttpRequest.clear();
		playersInfoItemAdapter.currentPlayerInfoTabs.clear();		

		setTabsView();
				
		setCurrentTab(0);	

    }
	
	private void clearBitmapData(Vector<PlayWithFriendsInfoItemData> removeData) {
		
		// A null argument means recycle all cached avatars except the shared default; the map
		// itself is left for the caller to clear.
		if (removeData == null) {
			//clear all bitmap
			Entry<String,Bitmap> entry;
			Bitmap b;
			for(Iterator<Entry<String,Bitmap>> iter = playersInfoItemAdapter.avatarHttpRequest.entrySet().iterator();iter.hasNext();){
				entry = iter.next();
				b = entry.getValue();
				if (b != AppManager.getInstance().getDefaultAvatar()) {						
					b.recycle();
				}
			}
			
			return;
		}				
	
		// Collects every image URL still held by a stored category; the replaced category was
		// already swapped out, so only URLs unique to the old page are released.
		Enumeration<PlayWithFriendListData> categories = playersInfoItemAdapter.playWithFriendListData.elements();
		Hashtable<String, PlayWithFriendsInfoItemData> map = new Hashtable<String, PlayWithFriendsInfoItemData>();
		PlayWithFriendsInfoItemData existsPlayer;
		Vector<PlayWithFriendsInfoItemData> vect;
		PlayWithFriendListData playWithFriendListData;
		while(categories.hasMoreElements()) {
			playWithFriendListData = categories.nextElement();
			vect = playWithFriendListData.playersVec;
			if(vect != null){
				for(Iterator<PlayWithFriendsInfoItemData> iter = vect.iterator();iter.hasNext();){
					existsPlayer = iter.next();
					if (existsPlayer.imageUrl != null) {
						map.put(existsPlayer.imageUrl, existsPlayer);	
					}
				}	
			}
		}
		
		Bitmap b;
		for(PlayWithFriendsInfoItemData removePlayer: removeData){
			// Example: the old page held avatars A and B and the new page holds B, so only A is
			// removed from the cache and recycled.
			if( removePlayer.imageUrl != null && !map.containsKey(removePlayer.imageUrl)){
				b = playersInfoItemAdapter.avatarHttpRequest.remove(removePlayer.imageUrl);
				if (b != null && b != AppManager.getInstance().getDefaultAvatar()) {						
					b.recycle();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void setTabsView(){
		// Each visible tab is labelled with the category title and its total, such as "title
		// (12)"; tabs past the category count are hidden.
		DataStoredManager db = AppManager.getInstance().getDB();
		PlayWithFriendListData category;
		for(int i = 0 ; i < tabButtons.length ; i++){
			if(i<playersInfoItemAdapter.currentPlayerInfoTabs.size()){
				category = playersInfoItemAdapter.getCategoryTab(i);
				String text = category.title+" ("+category.totalCount+")"; 
				tabButtons[i].setText(text);
				tabButtons[i].setVisibility(View.VISIBLE);
			}else{
				tabButtons[i].setVisibility(View.GONE);
			}
		}
		// Also sets the empty message when tabs exist but the selected tab has no rows.
		if(!playersInfoItemAdapter.currentPlayerInfoTabs.isEmpty() && playersInfoItemAdapter.getCurrentPlayerInfoListVect().isEmpty()){
			emptyListText.setText(db.getTranslation("NO_BUDDIES"));
		}
	}

	private void setSizeOfLayout() {
		
		getScreenSize();
		
		// Text size is 5% of screen width in the default sp unit; a 720 px wide screen gives 36.
		emptyListText.setTextSize((int)(screenWidth*0.05));
		renderList();
		renderTabs();
		
	}
	

	
	private void getScreenSize() {
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		screenWidth = bmp.getScreenWidth();
		screenHeight = bmp.getScreenHeight();
	}

	private void renderList() {
		// The list box is 80% of screen width. listHeight, 60% of screen height, drives row
		// sizing, while the box itself is given the full screen height. Example: 720x1280 gives
		// 576 and 768.
		listWidth = (int) (screenWidth * 0.8);
		listHeight = (int) (screenHeight * 0.6);
		// size of list
		listLayout = (RelativeLayout) findViewById(R.id.MenuBoxLayout);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(listWidth, screenHeight);
		listParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		listParams.addRule(RelativeLayout.BELOW, R.id.TabsLayout);
		listLayout.setLayoutParams(listParams);
		listLayout.setBackgroundDrawable(BmpResourceManager.getInstance().getResBitmapDrawable("inner_page_bg_listbox_3", false));
	}
	
	private void renderTabs(){
		// Tabs are 90% of list width and 7% of screen height with a 30 px floor. Example:
		// 1280*0.07=89, so the text is 89*0.45=40 px, since size unit 0 means pixels.
		int tabsWidth = (int) (listWidth * 0.9);
		int tabsHeigth = (int) (screenHeight * 0.07);
		if (tabsHeigth < 30) {
			tabsHeigth = 30;
		}
		int textSize = (int) (tabsHeigth*tabsTextSizePercentage);
		tabsLayout = (LinearLayout) findViewById(R.id.TabsLayout);
		RelativeLayout.LayoutParams tabsParams = new RelativeLayout.LayoutParams(tabsWidth, tabsHeigth);
		tabsParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.MenuBoxLayout);
		tabsParams.addRule(RelativeLayout.BELOW, R.id.InviteFriends);
		tabsLayout.setLayoutParams(tabsParams);
		
		for(Button btn:tabButtons){
			btn.setTextSize(0,textSize);
		}

	}

    private void initAttrs(){
    	ScreenResolution scrRes = BmpResourceManager.getInstance().getScreenRes(); 
    	// SMALL screens use a smaller share of the tab height for text; every other listed
    	// resolution uses 0.45.
    	switch (scrRes) {
    	case SMALL:
    		tabsTextSizePercentage = 0.3f;
    		break;
    	case MEDIUM:
    		tabsTextSizePercentage = 0.45f;
    		break;
    	case LARGE:
    		tabsTextSizePercentage = 0.45f;
    		break;
    	case X_LARGE:
    		tabsTextSizePercentage = 0.45f;
    		break;
    	case XX_LARGE:
    		tabsTextSizePercentage = 0.45f;
    		break;
    	}
    }
	    
	/**
	 * Builds rows from the current tab's vector. Stub entries become the two shared paging
	 * buttons, and buddy rows get their avatar from the URL cache. onGettingBitmap fills the cache
	 * and posts a refresh so the row redraws.
	 */
	public class ItemsAdapter extends BaseAdapter implements UrlBitmapFactory.UrlBitmapFactoryListener{
	    	   	 
		private static final String EXTRA_PLAYER_IMAGE = "PlayerImage";
		private LayoutInflater mInflater;
		private Bitmap scaledGoldIcon;
		/**
		 * Categories keyed by list code as a string; the order of tabs comes from
		 * currentPlayerInfoTabs.
		 */
		public Hashtable<String, PlayWithFriendListData> playWithFriendListData;
		/**
		 * Avatar URL to bitmap; it also holds the default avatar as a placeholder for URLs still
		 * loading or failed.
		 */
		private HashMap<String,Bitmap> avatarHttpRequest;
		public ArrayList<String> currentPlayerInfoTabs;
		/**
		 * A single button instance for each direction, reused for every stub row, with its
		 * listener rebound on each getView.
		 */
		private Button nextPage;
		private Button prevPage;
		private Bitmap goldIcon;
		
		public  PlayWithFriendListData getCurrentCategoryTab(){
			return getCategoryTab(currentTab);
		}
		
		public void dispose() {
			if (scaledGoldIcon != null) {
				scaledGoldIcon.recycle();
				scaledGoldIcon = null;
			}
		}
		
		public  PlayWithFriendListData getCategoryTab(int tab){
			// Maps a tab position to its category through the ordered key list; returns null when
			// no tabs exist.
			return (!currentPlayerInfoTabs.isEmpty())? playWithFriendListData.get(currentPlayerInfoTabs.get(tab)):null;
		}
		
		@SuppressWarnings("deprecation")
		public Vector<PlayWithFriendsInfoItemData> getCurrentPlayerInfoListVect(){
			PlayWithFriendListData pmd = getCurrentCategoryTab() ;
			return (pmd!=null)?pmd.playersVec:null;
		}
		
	    public ItemsAdapter() {
	    	// mActivity comes from the outer activity, so the adapter must be built after it is
	    	// set, as initLayout does.
	    	mInflater = LayoutInflater.from(mActivity);
	    	currentTab = 0;
	    	playWithFriendListData = new Hashtable<String, PlayWithFriendListData>();
	    	avatarHttpRequest = new HashMap<String, Bitmap>();
	    	currentPlayerInfoTabs = new ArrayList<String>(); 
	    	
	    	DataStoredManager db = AppManager.getInstance().getDB();
	    	nextPage = new Button(mActivity);
	    	nextPage.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
					"default_btn_small_normal",
					"default_btn_small_clicked",true));
	    	nextPage.setTextColor(Color.WHITE);
	    	nextPage.setText(db.getTranslation("BUTTON_NEXT_PAGE"));
	    	
	    	prevPage = new Button(mActivity);
	    	prevPage.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
					"default_btn_small_normal",
					"default_btn_small_clicked",true));
	    	prevPage.setTextColor(Color.WHITE);
	    	prevPage.setText(db.getTranslation("BUTTON_PREV_PAGE"));
	    	
	    	goldIcon = BmpResourceManager.getInstance().getResBitmap("coin_small", false);

	    }

	    public int getCount() {
	    	Vector<PlayWithFriendsInfoItemData> v = getCurrentPlayerInfoListVect();
	        return (v != null)? v.size():0;
	    }
	    public Object getItem(int position) {
	        // Returns the position, not the data; click handlers look the buddy up by position in
	        // the current vector.
	        return position;
	    }
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    public View getView(int position, View convertView,ViewGroup parent) {
	    	PlayWithFriendListData category = getCurrentCategoryTab();
	    	Vector<PlayWithFriendsInfoItemData> playersTabVect = getCurrentPlayerInfoListVect();
			View row;
			// Returns a blank view when the vector changed under a pending layout pass.
			if(playersTabVect == null || position >= playersTabVect.size()){
				row = new View(mActivity);
			}else{
				PlayWithFriendsInfoItemData pid = playersTabVect.get(position);
				DataStoredManager db = AppManager.getInstance().getDB();
				if(pid.isStub){
					if(position==0){
						row = prevPage;
						// Previous page start is startIndex-25 floored at 0: startIndex 25 gives
						// 0, and 60 gives 35.
						OnClickListener listener = new nextPageBtnOnClick(category.startIndex-MAX_ITEM_LIST_COUNT > 0? category.startIndex-MAX_ITEM_LIST_COUNT:0,MAX_ITEM_LIST_COUNT, category.listCode);
						prevPage.setOnClickListener(listener);						
					}else{
						row = nextPage;
						// Next page start is startIndex+25, fetched for this category's list code
						// only.
						OnClickListener listener = new nextPageBtnOnClick(category.startIndex+MAX_ITEM_LIST_COUNT, MAX_ITEM_LIST_COUNT, category.listCode);
						nextPage.setOnClickListener(listener);						
					}
				}else{				
					ViewHolder holder;
			        // Only views tagged with a ViewHolder are reused; the stub buttons and blank
			        // views carry no tag, so they are inflated fresh rather than turned into
			        // player rows.
			        if (convertView != null && convertView.getTag() != null) {
			            holder = (ViewHolder) convertView.getTag();
			            row = convertView;
			        } else {
			            row = mInflater.inflate(R.layout.buddy_info_row, null);	            
			            holder = new ViewHolder();
			            holder.playerName = (TextView)row.findViewById(R.id.PlayerName);
			            holder.playerImage = (ImageView) row.findViewById(R.id.PlayerImage);
			            
			            // parts of the display will apear in the button for challenger and challengee
			            // some will display in a textview.
			            holder.challengeTextBlue = (TextView)row.findViewById(R.id.DateText);
			            holder.challengeTextBlue.setText(AppManager.getInstance().getDB().getTranslation("CHALLENGED_FOR") + " ");
			            holder.challengeTextWhite = (TextView)row.findViewById(R.id.Date);
			            holder.btn1 = (Button)row.findViewById(R.id.Btn1);
			            holder.btn1.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
								"table_btn_default",
								"table_btn_default",true));
			            
			            
			            holder.btn2 = (Button)row.findViewById(R.id.Btn2);
			            
			            // remove the unneeded items
			            View v; 
			            v = row.findViewById(R.id.DescriptionLayout);
			            v.setVisibility(View.GONE);
			            v =row.findViewById(R.id.PlayerRank);
			            v.setVisibility(View.GONE);
						
						// Sizing happens once per inflated row; it also creates the shared scaled
						// coin icon on first use.
						setSizeOfListItems(holder, row);
					
						row.setTag(holder);
			        }
			        // set text and images
			        holder.playerName.setText(pid.name);
										
					// A cache hit returns the bitmap; a miss starts a download and shows the
					// default avatar until onGettingBitmap triggers a redraw.
					Bitmap image = getImageFromUrlBitmapFactory(pid.imageUrl,EXTRA_PLAYER_IMAGE);				
					holder.playerImage.setImageBitmap(image);
					OnClickListener listener = new PlayerBtnOnClick(PlayerBtnOnClick.BTN_CODE_AVATAR_CLICK,position);
					holder.playerImage.setOnClickListener(listener);
					
					MyLog.printLog(this, "Challenger ", pid.challenger);
					// Challenger rows show the challenge cost with Accept and Reject; other rows
					// show the balance with a coin icon and a Challenge button.
					if (pid.challenger) {
						
						holder.challengeTextBlue.setVisibility(View.VISIBLE);
						holder.btn2.setVisibility(View.VISIBLE);
						holder.challengeTextWhite.setText(AppGenUtils.getNumberDividerFormat(pid.challengeCost));
						holder.btn1.setText(db.getTranslation("BUTTON_ACCEPT"));
						holder.btn1.setOnClickListener(new PlayerBtnOnClick(PlayerBtnOnClick.BTN_CODE_CHALLENGE_ACCEPT,position));
											
						holder.btn2.setText(db.getTranslation("BUTTON_REJECT"));
						holder.btn2.setOnClickListener(new PlayerBtnOnClick(PlayerBtnOnClick.BTN_CODE_REJECT,position));
						holder.btn2.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED,
								"table_btn_default",
								"table_btn_default",true));
												
					} else {		
						
						holder.challengeTextBlue.setVisibility(View.GONE);

						holder.challengeTextWhite.setText(AppGenUtils.getNumberDividerFormat(pid.balance));
						holder.challengeTextWhite.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(scaledGoldIcon), null, null,null);
						holder.btn1.setText(AppManager.getInstance().getDB().getTranslation("CHALLENGE"));
						holder.btn1.setOnClickListener(new PlayerBtnOnClick(PlayerBtnOnClick.BTN_CODE_CHALLENGE,position));

						MyLog.printLog(this, "Status ", pid.onlineStatus);
						// btn2 shows the PLAYING label with no background when onlineStatus is 3;
						// otherwise it is made invisible but keeps its space.
						if(pid.onlineStatus==3){
							holder.btn2.setText(AppManager.getInstance().getDB().getTranslation("PLAYING"));
							holder.btn2.setVisibility(View.VISIBLE);
							holder.btn2.setBackgroundDrawable(null);
						}else{
							holder.btn2.setVisibility(View.INVISIBLE);
						}						
					}		        				
				}		
			}	
			return row;
		}
	 
	    private void setSizeOfListItems(ViewHolder holder, View row){
	    	
	    	// calculate the sizes	    	
			int imageSize = (int) (listHeight *  0.25);
			int rowPadding = (int) (listHeight * 0.04);
			int btnHeight = (int) (imageSize * 0.45);
			int btnWidth = (int) (btnHeight * 3.5);
			int textSize = (int) (btnHeight * 0.50);
			int imageMargin = (int) (imageSize * 0.3);
			int dateMargin = (int) (imageSize * 0.1);
						
			// render the sizes
			RelativeLayout.LayoutParams params; 
			holder.playerName.setTextSize(0, textSize);
			
			
			// playerImage
			params = new RelativeLayout.LayoutParams(imageSize, imageSize);
			params.rightMargin = imageMargin;
			holder.playerImage.setLayoutParams(params);
			
			
			// btn1  
			params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.PlayerImage);
			holder.btn1.setLayoutParams(params);
			holder.btn1.setTextSize(0, textSize);
			
			// btn2  
			params = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.PlayerImage);
			holder.btn2.setLayoutParams(params);
            holder.btn2.setTextSize(0, textSize);
			
			// text blue
            holder.challengeTextBlue.setTextSize(0, textSize);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.challengeTextBlue.getLayoutParams();
			mlp.rightMargin = dateMargin;
            
			// text white
            holder.challengeTextWhite.setTextSize(0, textSize);
            // The coin icon is scaled once to the row text size and shared by all rows; dispose
            // recycles it.
            if (scaledGoldIcon == null) {
            	scaledGoldIcon = BmpResourceManager.resizeBitmap(goldIcon, textSize, textSize, KeepRatio.NONE);            	
            }
			             
			// space around the row items
			View playerTitleInfo = row.findViewById(R.id.PlayerTitleInfo);
			playerTitleInfo.setPadding(rowPadding, rowPadding, rowPadding, rowPadding);
	    }
	    
		@Override
		public void onBitmapFactoryError(String err,BitmapFactoryBundle message) {
		}
		@Override
		public void onGettingBitmap(BitmapFactoryBundle message) {			
			// Only player-image results are cached; the refresh goes through the handler so
			// notifyDataSetChanged runs on the handler's thread.
			if (message.getExtra(EXTRA_PLAYER_IMAGE) != null) {
				avatarHttpRequest.put(message.getDataId(), message.outBitmap);
			}
			mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
		
		private Bitmap getImageFromUrlBitmapFactory(String url,String extra) {
					
			Bitmap image;
			HashMap<String,Bitmap> hash = null;
			if(extra.equals(EXTRA_PLAYER_IMAGE)){
				hash = avatarHttpRequest;
			}
			if(hash == null){
				image= null;
			}else{
				image = hash.get(url);
				// On a miss, relative URLs are downloaded with SAVE_DB mode and absolute ones with
				// NONE, and the URL is carried as an extra so the callback can recognise it.
				if(image==null){
					BitmapFactoryBundle message = new BitmapFactoryBundle(url,this,
													(UrlBitmapFactory.isRelativeUrl(url))?BitmapFactoryBundle.DownloadMode.SAVE_DB:BitmapFactoryBundle.DownloadMode.NONE);
					message.addExtra(extra,url);		
					image = UrlBitmapFactory.getInstance().createBitmap(message);	
					
					// A null result means the bitmap is not ready yet; the default avatar is
					// cached under the URL so later getView calls do not request it again, until
					// onGettingBitmap replaces the entry.
					if(image ==null && extra.equals(EXTRA_PLAYER_IMAGE)) {
						image = AppManager.getInstance().getDefaultAvatar(); 
					}
					
					hash.put(url, image);  
				}
			}
			return image;
		}
		
	    class ViewHolder{
	    	TextView playerName;
	    	TextView challengeTextWhite;
	    	TextView challengeTextBlue;
	    	ImageView playerImage;
	    	Button btn1;
	    	Button btn2;
	    }
	}
	    
    private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Each case runs on the handler's thread using data posted from dataObjectReceiver or
			// the bitmap callback.
			switch(msg.what){
				case MSG_SET_LIST:
					setPlayerInfoList((PlayWithFriendListData[]) ((DataObjectList)msg.obj).getList());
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
				case MSG_SHOW_POPUP:
						// Uses buddyId saved when the challenge button was pressed for the popup's
						// target.
						ChallengeCostPopup popup = new ChallengeCostPopup(mActivity, ( (TourTableHeaderData[]) ((DataObjectList)msg.obj).list), buddyId);
						popup.show();
					break;
			}
		}
    }
    
    /**
     * The row position is captured at bind time, and the buddy is read from the current vector
     * only when clicked, so paging or moves in between change which entry is used.
     */
    private class PlayerBtnOnClick implements OnClickListener,DialogInterface.OnClickListener {
    	
		public static final int BTN_CODE_AVATAR_CLICK = 0;
		public static final int BTN_CODE_CHALLENGE = 6;
		public static final int BTN_CODE_CHALLENGE_ACCEPT = 3;
		public static final int BTN_CODE_REJECT = 4;

		private int position;
        
        private int type;
        
        public PlayerBtnOnClick(int type,int position){
        	this.position = position;
        	this.type = type;
        }
       
        @Override
        public void onClick(View v) {
        	Vector<PlayWithFriendsInfoItemData> buddiesTabData = playersInfoItemAdapter.getCurrentPlayerInfoListVect();
        	// Ignores clicks whose position no longer exists in the current tab.
        	if(buddiesTabData==null || position >=buddiesTabData.size() ){
        		return;
        	}
        	ApplicationAPI api = AppManager.getInstance().getApi();
        	PlayWithFriendsInfoItemData bid = buddiesTabData.get(position);
			switch(type){
				case BTN_CODE_CHALLENGE:
				{
					// buddyId is stored before the request so the later table-list response opens
					// the popup for this buddy.
					buddyId = bid.id;
					
					api.getChallengeTables("TourTables",-1, -1, CHALLENGE_LIST_CODE, bid.id);
				}
        		break;
				case BTN_CODE_CHALLENGE_ACCEPT:
				{
					// Switches the connector to the buddy's redirect address first when one with a
					// positive port is provided, so the accept goes to that server.
					if(bid.redirectAddress!=null && bid.redirectPort>0){
						api.changeConnectorAddressAndPort(bid.redirectAddress,bid.redirectPort,bid.redirectMessage);
					}
					api.acceptChallenge(bid.tableId, bid.id, true);
					// Shows loading until a TABLE object arrives, where dataObjectReceiver hides
					// it and opens the game.
					setGameLoading(true);
				}
					
					break;
				case BTN_CODE_REJECT:
					
					api.acceptChallenge(bid.tableId, bid.id, false);
					break;
	        }
        }
        /**
         * Choice 0 opens InboxActivity in mode 1 for the buddy at this position; choice 2 asks for
         * confirmation before deleting the buddy.
         */
        public void onClick(DialogInterface dialog,int which) {

			DataStoredManager db = AppManager.getInstance().getDB();
        	
			switch(which){
			case 0:
				Intent i = new Intent(mActivity, InboxActivity.class);
				i.putExtra("mode", 1);
				i.putExtra("buddyId", playersInfoItemAdapter.getCurrentPlayerInfoListVect().get(position).id);
				i.putExtra("buddyName", playersInfoItemAdapter.getCurrentPlayerInfoListVect().get(position).name);
				i.putExtra("buddyUrl", playersInfoItemAdapter.getCurrentPlayerInfoListVect().get(position).imageUrl);
				
				AppManager.getInstance().setActivity(mActivity, i, mActivity, null, true);
				break;
			case 2:
				String message = db.getTranslation("DELETE_BUDDY_MESSAGE")+playersInfoItemAdapter.getCurrentPlayerInfoListVect().get(position).name;
        	    PopUpGenData popUpData = new PopUpGenData();
        	    popUpData.message = message;
        	    popUpData.setButtons(new ButtonData(new Action(false) {
        	            @SuppressWarnings("deprecation")
						@Override
        	            protected boolean runAction() {
        	            	// Sends buddy action 2 for this buddy only when the delete button of
        	            	// the confirmation popup is pressed.
        	            	AppManager.getInstance().getApi().buddyAction(playersInfoItemAdapter.getCurrentPlayerInfoListVect().get(position).id, 2,true);
        	                return false;
        	            }
        	        },db.getTranslation("BUTTON_DELETE_FRIEND"),null),new ButtonData(new Action(false){
        	            // The cancel action does nothing beyond closing the popup.
        	            @Override
        	            protected boolean runAction() {
        	                return false;
        	            }
        	    },db.getTranslation("BUTTON_CANCEL"),null));
        	    
        	    showPopUp(popUpData);        			
				break;
			}
        }
    }
  
    /**
     * Serves both paging buttons; the request names one list code, so the reply holds one category
     * and setPlayerInfoList selects that tab.
     */
    private class nextPageBtnOnClick implements OnClickListener{
    	private int startIndex;
    	private int count;
    	private int listCode;
        public nextPageBtnOnClick(int startIndex,int count,int listCode){
        	this.startIndex=startIndex;
        	this.count=count;
        	this.listCode=listCode;
        }
        public void onClick(View v) {
        	AppManager.getInstance().getApi().getPlayWithFriendsInfoList(startIndex, count, listCode, 1);
        }
    }
}
