/*
 * Shows a scrolling list of pending friend requests and game challenges, each row with an accept
 * and a reject button. Adds, removals and refreshes go through a Handler built in the constructor,
 * so list changes and adapter notifications run on that Handler's looper thread. setContext must
 * run before any message is handled, because it creates the adapter the handler notifies.
 * SetOnEmptyListAction must be set before any click or removal, since the handler activates that
 * action after each change. Button clicks report to the app API and either remove the entry at
 * once or later through a message.
 */
package com.telletia.dragonships.components.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.BuddyUpdateData;
import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Action;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.ArrayList;

public class BuddyPendingView extends ListView{

	/**
	 * Backing list for the adapter, read by index; click listeners hold row positions into it, so
	 * any removal can shift what those positions refer to.
	 */
	public ArrayList<BuddyPendingObject> buddiesData = new ArrayList<BuddyPendingObject>();
	private GameActivity gameActivity;
	private Handler mHandler;
	ItemsAdapter buddiesItemAdapter;
	protected static final int MSG_BUDDY_UPDATE = 0;
	protected static final int MSG_SET_INVISIBILITY = 1;
	protected static final int MSG_ADD_PENDING = 2;
	/**
	 * Lets a deferred challenge accept remove its entry by object rather than by a position that
	 * may have gone stale.
	 */
	private static final int MSG_REMOVE_BUDDIES_DATA = 3;
	private Action emptyListAction;
	/**
	 * Read once in the constructor; the adapter scales all row sizes from it.
	 */
	private int screenHeight;
	/**
	 * Set by setSize and read only when a row is inflated, so rows inflated before setSize get
	 * zero side margins.
	 */
	private int bgWidth;
	public static class BuddyPendingObject implements UrlBitmapFactory.UrlBitmapFactoryListener {
		public static final int TYPE_CHALLENGE = 0;
		public static final int TYPE_ADD_FRIEND = 1;
		String buddyName;
		String buddyId;
		String imageUrl;
		Bitmap buddyImage;
		int type;// type=0 challenge type=1 add friend notification
		public String text;
		public String tableId;
		public int redirectPort;
		public String redirectMessage;
		public String redirectAddress;
		
		/**
		 * With a non-null imageUrl the image starts as the default avatar and is replaced if the
		 * factory returns a bitmap at once. With a null URL buddyImage stays null and the row
		 * leaves its image view unchanged.
		 */
		public BuddyPendingObject(int type, String buddyName, String buddyId, String imageUrl, String tableId, String text, String redirectMessage, String redirectAddress, int redirectPort){
			this.type = type;
			this.buddyName = buddyName;
			this.buddyId = buddyId;
			this.imageUrl = imageUrl;
			if(imageUrl != null){
				buddyImage = AppManager.getInstance().getDefaultAvatar();
				UrlBitmapFactory.BitmapFactoryBundle data = new UrlBitmapFactory.BitmapFactoryBundle(imageUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE);
			
				Bitmap bmp = UrlBitmapFactory.getInstance().createBitmap(data);
				if(bmp!=null){
					data.outBitmap = bmp;
					onGettingBitmap(data);
				}
			}
			this.text = text;
			this.tableId = tableId;
			this.redirectMessage = redirectMessage;
			this.redirectAddress = redirectAddress;
			this.redirectPort = redirectPort;
		}
		
		/**
		 * Leaves text, tableId and the redirect fields unset, so accepting a challenge built here
		 * skips the redirect because the port is 0.
		 */
		public BuddyPendingObject(int type, String buddyName, String buddyId, Bitmap buddyImage){
			this.type = type;
			this.buddyName = buddyName;
			this.buddyId = buddyId;
			this.buddyImage = buddyImage;
		}

		/**
		 * Errors are ignored, so the default avatar set in the constructor remains.
		 */
		@Override
		public void onBitmapFactoryError(String error,
				UrlBitmapFactory.BitmapFactoryBundle bundle) {}

		@Override
		public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle bundle) {
			// The list is not notified here, so a late bitmap appears only when the row is next
			// bound.
			buddyImage =  bundle.outBitmap;
		}
	}
	
	public class ItemsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private int padding;
		private int imageSize;
		private int textSize;
		private int textSizeBtns;
		private int btnHeight;
		private int btnWidth;
		public ItemsAdapter() {
			this.mInflater = LayoutInflater.from(gameActivity);
			
			
			// Worked example for screenHeight 720: padding 14, imageSize 144, textSize 23 (28 on
			// small screens), button text 28, button 112 wide by 56 high.
			padding  = (int)(screenHeight * 0.02);
			imageSize = (int)(screenHeight * 0.2);
			if(BmpResourceManager.getInstance().getScreenRes() == BmpResourceManager.ScreenResolution.SMALL)
				textSize = (int)(screenHeight * 0.04);
			else
				textSize = (int)(screenHeight * 0.033);
			textSizeBtns = (int)(screenHeight * 0.04);
			btnHeight = textSizeBtns * 2;
			btnWidth = btnHeight * 2;
		}
		
		public int getCount() {
			return buddiesData.size();
		}
		
		/**
		 * Returns the position as an Integer, not the BuddyPendingObject.
		 */
		public Object getItem(int position) {

			return position;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			BuddyPendingObject curItem = buddiesData.get(position);
			DataStoredManager db = AppManager.getInstance().getDB();
			ViewHolder holder;
			// Sizing, fonts and backgrounds are applied only when a row is inflated; a recycled
			// row that carries a ViewHolder tag keeps them and is only rebound below.
			if ((convertView == null)|| (convertView.getTag() == null)) {
				convertView = mInflater.inflate(R.layout.buddy_info_pending_row, null);
				convertView.setPadding(0, padding, 0, padding);
				holder = new ViewHolder();
				holder.playerImage = (ImageView) convertView.findViewById(R.id.PlayerImage);
				RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);//dimensions of the ImageView
				rllayoutParams.leftMargin = (int)(bgWidth * 0.02);
				holder.playerImage.setLayoutParams(rllayoutParams);
				holder.text = (TextView)convertView.findViewById(R.id.Text);
				holder.text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
				layoutParams.setMargins((int)(bgWidth * 0.03), 0, (int)(bgWidth * 0.03), 0);
				holder.btn1 = (TextView) convertView.findViewById(R.id.Btn1);
				holder.btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBtns);
				holder.btn1.setLayoutParams(layoutParams);
				holder.btn1.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, "game_popup_btn_default", "game_popup_btn_clicked", true));
				
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(btnWidth, btnHeight);
				holder.btn2 = (TextView) convertView.findViewById(R.id.Btn2);
				holder.btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeBtns);
				holder.btn2.setLayoutParams(layoutParams2);
				holder.btn2.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, "game_popup_btn_default", "game_popup_btn_clicked", true));
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Any other type leaves the text a recycled row already had.
			if(curItem.type == BuddyPendingObject.TYPE_ADD_FRIEND){
				holder.text.setText(curItem.buddyName + " " + AppManager.getInstance().getDB().getTranslation("FRIEND_REQUEST"));
			} else if(curItem.type == BuddyPendingObject.TYPE_CHALLENGE){
				
				holder.text.setText(curItem.text);
			}
			Bitmap bmp = curItem.buddyImage;
			if(bmp != null && !bmp.isRecycled())
				holder.playerImage.setImageBitmap(bmp);

			//btn1
			holder.btn1.setVisibility(View.VISIBLE);
			holder.btn1.setText(db.getTranslation("BUTTON_ACCEPT"));
			// Listeners are rebuilt on every bind because a recycled row may now show a different
			// position.
			OnClickListener listener = new BuddyBtnOnClick(BuddyBtnOnClick.BUDDY_ACTION_ACCEPT, position);
			holder.btn1.setOnClickListener(listener);
			
			//btn2
			holder.btn2.setText(db.getTranslation("BUTTON_REJECT"));
			OnClickListener listener2 = new BuddyBtnOnClick(BuddyBtnOnClick.BUDDY_ACTION_REJECT, position);
			holder.btn2.setOnClickListener(listener2);
			return convertView;
		}

		class ViewHolder {
			ImageView playerImage;
			TextView text;
			TextView btn1;
			TextView btn2;
		}
	}
	
	public void SetOnEmptyListAction(Action action){
		emptyListAction = action;
	}
	
	private class BuddyBtnOnClick implements OnClickListener {
		public static final int BUDDY_ACTION_ACCEPT = 1;
		public static final int BUDDY_ACTION_REJECT = 2;
		private int position;
		private int type;
		public BuddyBtnOnClick(int type, int pos){
			this.position = pos;
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			
			// The captured position may be past the end if entries were removed after this row was
			// bound.
			if(position >= buddiesData.size())
				return;
			
			final BuddyPendingObject buddyPendingObject = buddiesData.get(position);
			// Queued before the removals below; the handler refreshes the adapter and activates
			// the empty-list action.
			mHandler.sendEmptyMessage(MSG_SET_INVISIBILITY);
			switch (type) {
				case BUDDY_ACTION_ACCEPT:
					if(buddyPendingObject.type == BuddyPendingObject.TYPE_ADD_FRIEND){
						buddiesData.remove(position);
						AppManager.getInstance().getApi().buddyAction(buddyPendingObject.buddyId, 3, false);
						
					}
					else if(buddyPendingObject.type == BuddyPendingObject.TYPE_CHALLENGE){
						// A challenge is removed only once leaveTable runs this action. The
						// removal goes through MSG_REMOVE_BUDDIES_DATA, which removes this
						// object if it is still listed.
						Action acceptAction = new Action(false) {
							@Override
							protected boolean runAction() {
								// Removes by object because by the time this runs the entry's
								// index may have changed.
								Message.obtain(mHandler, MSG_REMOVE_BUDDIES_DATA, buddyPendingObject).sendToTarget();
								
								//set the new connector address & port & new token
								if(buddyPendingObject.redirectAddress != null && buddyPendingObject.redirectPort > 0)
									AppManager.getInstance().getApi().changeConnectorAddressAndPort(buddyPendingObject.redirectAddress,buddyPendingObject.redirectPort,buddyPendingObject.redirectMessage);
									
								AppManager.getInstance().getApi().confirmMatch(buddyPendingObject.tableId, true, true);
								gameActivity.setGameLoading(true);
								return false;
							}
						};
						gameActivity.leaveTable(false,acceptAction, null);
					}
					break;
				case BUDDY_ACTION_REJECT:
					// Reject removes the entry immediately for either type, before reporting the
					// refusal.
					buddiesData.remove(position);
					if(buddyPendingObject.type == BuddyPendingObject.TYPE_ADD_FRIEND){
						AppManager.getInstance().getApi().buddyAction(buddyPendingObject.buddyId, 4, false);
					}
					else if(buddyPendingObject.type == BuddyPendingObject.TYPE_CHALLENGE){
						AppManager.getInstance().getApi().confirmMatch(buddyPendingObject.tableId, false, true);
					}
					break;
			}
		}
	}
	
	/**
	 * The Handler binds to the looper of the thread running this constructor.
	 */
	public BuddyPendingView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	BmpResourceManager bmpResourceManager = BmpResourceManager.getInstance();
		this.screenHeight = bmpResourceManager.getScreenHeight();
		mHandler = new MyHandler();
	}
    
	private class MyHandler extends Handler{
		
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				case MSG_ADD_PENDING:
					if(msg.obj != null){
						buddiesData.add((BuddyPendingObject)msg.obj);
						buddiesItemAdapter.notifyDataSetChanged();
					}
					break;
				case MSG_SET_INVISIBILITY:
					buddiesItemAdapter.notifyDataSetChanged();
					emptyListAction.activate();
					break;
			
				case MSG_BUDDY_UPDATE:
					if(msg.obj != null){
						BuddyUpdateData data = (BuddyUpdateData)msg.obj;
						boolean rejectBuddy = false;
						// When any fromList value is 2, removes the first entry whose buddyId
						// matches; both loops stop after one removal. Example: fromList {1,2},
						// entries with ids A and B, data.buddyId B: the entry at index 1 is
						// removed and the list refreshed.
						for(int i=0 ; (i<data.fromList.length) && !rejectBuddy ; i++){
							if(data.fromList[i] == 2){
								for(int j=0; j<buddiesData.size() && !rejectBuddy ; j++){		
									if(buddiesData.get(j).buddyId.equals(data.buddyId)){
										rejectBuddy = true;
										buddiesData.remove(j);
									}
								}
								
							}
						}
						if(rejectBuddy){
							buddiesItemAdapter.notifyDataSetChanged();
							emptyListAction.activate();
						}
					}
					break;
				case MSG_REMOVE_BUDDIES_DATA:
					// remove uses equals, which this class does not override, so only the same
					// object instance matches; a second message for an already removed entry does
					// nothing.
					if(buddiesData!=null && buddiesData.remove(msg.obj)){
						buddiesItemAdapter.notifyDataSetChanged();
						emptyListAction.activate();
					}
					break;	
			}
		}
	}
	
	/**
	 * Returns the count the list will have once the queued add runs, since the add happens later
	 * on the handler. Example: 2 entries and a non-null buddy give 3; a null buddy adds nothing
	 * and returns 2.
	 */
	public int addPendingBuddies(BuddyPendingObject buddy){
		int pendingCount = buddiesData.size();
		Message.obtain(mHandler, MSG_ADD_PENDING, buddy).sendToTarget();
		if(buddy != null)
			pendingCount++;
		return pendingCount;
	}
	
	public void setBuddyUpdate(BuddyUpdateData buddyUpdate){
		Message.obtain(mHandler, MSG_BUDDY_UPDATE, buddyUpdate).sendToTarget();
	}
	
	public int getPendingCount(){
		return buddiesData.size();
	}
	public void setContext(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
		buddiesItemAdapter = new ItemsAdapter();
		setAdapter(buddiesItemAdapter);
	}

	public void setSize(int width) {
		bgWidth = width;
	}
}
