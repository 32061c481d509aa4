/*
 * Shows the steps left to complete registration, each row with an action button or a check mark,
 * above a segmented progress bar. onResume asks the API for the options. dataObjectReceiver turns
 * the reply, or an INIT, into messages for MyHandler, which runs setOptions or reloadList on the
 * handler's thread. setOptions fills the data vector that RowAdapter reads and redraws the
 * progress bar. Facebook buttons go through onFBOptionSelected and fbConnect, with waitingForFb
 * and isFbConnectRequest carrying state across the Facebook round trip, and fetched bitmaps are
 * collected in garbage for dispose.
 */
package com.telletia.dragonships.activitys;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.dragonships.protocol.ApplicationAPI;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.activities.IApplicationActivity;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.ProcessOptionData;
import com.telletia.infra.ui.components.DialogWebView;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.components.EnhancedTextView;
import com.telletia.infra.ui.components.HelpWebViewClient;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;

import java.util.ArrayList;
import java.util.Vector;

public class CompleteRegisterListActivity extends ApplicationActivity {

	/**
	 * Handler message codes: MSG_SET_LIST carries a DataObjectList and MSG_RELOAD_LIST carries a
	 * Boolean.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	
	/**
	 * Options as shown, in server order, minus the Facebook option when it is hidden; both
	 * RowAdapter and the progress bar are built from it.
	 */
	private Vector<ProcessOptionData> data;
	
	RowAdapter rowAdapter;
	TextView emptyListText;
	TextView titleView;
	LinearLayout progressBar;
	
	/**
	 * The sizes below are set by scale() and its render methods; listHeight then drives row
	 * padding, text and button sizes in getView.
	 */
	private int margin;
	private int upperBgHeight;
	private int upperBgWidth;
	private int listHeight;
	private float screenHeight;
	private float screenWidth;
	/**
	 * Set in initLayout to 0.35 on SMALL screens and 0.4 otherwise; multiplied by the button
	 * height to size the Facebook button text.
	 */
	private float faceTextSizePrec;
	private float regularTextSizePrec = 0.5f;
	
	/**
	 * Every bitmap fetched for this screen is kept here and recycled in dispose(). getView fetches
	 * its row bitmaps once and reuses them on later calls.
	 */
	private ArrayList<Bitmap> garbage = new ArrayList<Bitmap>();
	
	/**
	 * Fetched on the first like row or Facebook row and reused by every later row, so each is
	 * added to garbage only once.
	 */
	private Bitmap likeBitmap;
	private Bitmap fbIconBitmap;
	
	private Handler mHandler;
	
	/**
	 * True while a Facebook connect is under way, so the onResume that follows the return from
	 * Facebook skips one reload; onResume resets it.
	 */
	private boolean waitingForFb = false;
	
	/**
	 * Set by apiAddFacebook. The next setOptions that finds the Facebook option done saves
	 * Facebook login details and clears it.
	 */
	private boolean isFbConnectRequest = false;
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.register_complete_layout);
	}
	
	@Override
	protected void initLayout() {
		
		// Must exist before the adapter is attached, since getCount reads its size.
		data = new Vector<ProcessOptionData>();
		switch(BmpResourceManager.getInstance().getScreenRes()) {
		case SMALL:
			faceTextSizePrec = 0.35f;
			break;
		default:
			faceTextSizePrec = 0.4f;
			break;
		}
		
		ImageView mainBg = (ImageView)findViewById(R.id.MainBg);
		mainBg.setImageBitmap(AppManager.getInstance().getBackgroundBitmap());
		renderBackBtn();
		titleView = (TextView)findViewById(com.facebook.android.R.id.Title);
		progressBar = (LinearLayout)findViewById(R.id.ProgressBar);
		DataStoredManager db = AppManager.getInstance().getDB();
		emptyListText = (TextView)findViewById(android.R.id.empty);
		emptyListText.setText(db.getTranslation("LOADING_LIST"));
		ListView list = (ListView)findViewById(android.R.id.list);
		list.setEmptyView(emptyListText);
		
		rowAdapter = new RowAdapter();
		list.setAdapter(rowAdapter);
		
		// A no-argument Handler binds to the thread running initLayout, so the list updates posted
		// to it run there.
		mHandler = new MyHandler();
		
		// Runs last because renderTitle and renderProgressBar size titleView and progressBar,
		// which are looked up above.
		scale();

		
	}

	private void renderBackBtn() {
		BackButton btn = (BackButton)findViewById(R.id.BackBtnTop);
		btn.setButton();
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Returning from Facebook skips this reload; for modes 4 and 5 the reload comes from
		// ConnectRequestListener instead.
		if(!waitingForFb) {
			reloadList(false);
		}
		waitingForFb = false;
	}
	
	/**
	 * Sends the options request, empties the list and puts the loading text in the empty view; the
	 * options arrive later through dataObjectReceiver.
	 */
	private void reloadList(boolean clearData) {
		AppManager.getInstance().getApi().getCompleteRegistrationOptions();
		clearData();
		emptyListText.setText(AppManager.getInstance().getDB().getTranslation("LOADING_LIST"));
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		EnumWrapperGen ew = obj.getEWrapper();
		boolean handled = true;
		
		// Only wrappers of type 0 hold a DataTypes enum, which the cast below needs; other types
		// go straight to the superclass.
		if(ew.getType() == 0) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes)ew.getEnum();
			switch(genType) {
				case LIST_PROCESS_OPTIONS:
					// Posted rather than handled here, so setOptions touches the views on the
					// handler's thread.
					Message.obtain(mHandler, MSG_SET_LIST, obj).sendToTarget();
					break;
			case INIT:
				// An INIT starts a fresh options request, the same as a resume.
				Message.obtain(mHandler, MSG_RELOAD_LIST, Boolean.valueOf(false)).sendToTarget();
				break;
				default:
					handled = super.dataObjectReceiver(obj);
			}
		} else {
			handled = super.dataObjectReceiver(obj);
		}

		return handled;
	}
	
	/**
	 * Rebuilds data and the progress bar from a server list; on a null list the old rows and title
	 * stay, but the bar is still redrawn.
	 */
	private void setOptions(DataObjectList list) {
		String title = "";
		int processCount = 0;

		if(list!=null) {
			title = list.title;

			data.clear();
			DataStoredManager db = AppManager.getInstance().getDB();
			GameSettingsGenData gsd = db.getGameSettingsData();
			ProcessOptionData[] options =(ProcessOptionData[]) list.getList();
			for(int i=0; i<options.length; i++) {
				data.add(options[i]);
				// processCount counts done options only. The first processCount segments are drawn
				// full whatever the order of the rows, so 2 done out of 4 gives 2 full and then 2
				// empty segments.
				// The Facebook option is hidden when Facebook is turned off in the game
				// settings.
				boolean hidden = options[i].process == 1 && gsd.facebookActive == false;
				if(hidden)
					data.remove(data.size()-1);
				if(options[i].status == 1) {
					// The Facebook option is done while an add-Facebook request is pending: the
					// login is stored with method 1 and the API's Facebook uid, once, since the
					// flag is cleared.
					if(options[i].process == 1) {
						if(options[i].status == 1 && isFbConnectRequest) {
							isFbConnectRequest = false;
							db.saveLoginDetails(null, null, 1, AppManager.getInstance().getApi().getFbUid(), db.getAccountId());
						}
					}
						
					// A hidden option is not counted, so the full segments never outnumber the
					// visible rows.
					if(!hidden)
						processCount++;
				}
			}
		
			titleView.setText(title);
		}
		rowAdapter.notifyDataSetChanged();
		
		// The bar is rebuilt from scratch with one segment per visible row; for example 4 rows
		// with 1 done give 1 full and 3 empty segments.
		progressBar.removeAllViews();
		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Equal weights make the segments share the bar's width evenly.
		ivParams.weight = 1;
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		
		for(int i=0; i<data.size(); i++) {
			ImageView iv = new ImageView(mActivity);
			if(i<processCount) {
				Bitmap bitmap = bmp.getResBitmap("registration_bar_full", false);
				iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// Each segment fetches its own bitmap, and every one is kept for recycling in
				// dispose.
				garbage.add(bitmap);
			} else {
				Bitmap bitmap = bmp.getResBitmap("registration_bar_empty", false);
				iv.setBackgroundDrawable(new BitmapDrawable(bitmap));
				garbage.add(bitmap);	
			}
			iv.setLayoutParams(ivParams);
			progressBar.addView(iv);
		}
	}
	
	public class RowAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public RowAdapter() {
			mInflater = LayoutInflater.from(CompleteRegisterListActivity.this.mActivity);
		}
		
		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {
			
			// The position itself stands as the item; rows are read from data directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		// True when every option is still open (or when there is no data yet)
		public boolean areAllItemsEnabled() {
			if(data != null) {
				for(ProcessOptionData pod : data) {
					if(pod.status != 0)
						return false;
				}
				return true;
			}
			
		    return true;
		}
		
		public boolean isEnabled(int position)
		{
			// Only open rows (status 0) are clickable; positions past the end of data count as
			// enabled.
			return (data!=null && position < data.size()) ? data.get(position).status == 0 : true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A position past the end of data gets an empty View.
			if(data != null && position < data.size()) {
				final ProcessOptionData pod = data.get(position);
	
				// A fresh row is inflated on every call; convertView is not reused.
				v = mInflater.inflate(R.layout.registration_option_row, null);
				
				View row = v.findViewById(R.id.ItemRow);
				// Padding is 5% of the screen width at the sides and 5% of listHeight above and
				// below; with width 480 and listHeight 560 that is 24 and 28 pixels.
				row.setPadding((int)(screenWidth * 0.05), (int)(listHeight * 0.05), (int)(screenWidth * 0.05), (int)(listHeight * 0.05));
				TextView optionName = (TextView)v.findViewById(R.id.OptionName);
				EnhancedTextView optionBtn = (EnhancedTextView)v.findViewById(R.id.OptionBtn);
				ImageView checkImg = (ImageView)v.findViewById(R.id.CheckImage);
				// The name text is 8% of listHeight: 560 gives 44 pixels (44.8 truncated).
				optionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(listHeight * 0.08));
				
				// With listHeight 560 the button is 72 pixels high, giving Facebook text 28 (72 ×
				// 0.4), other text 36 (72 × 0.5) and a Facebook icon 61 pixels high (72 × 0.85).
				int btnHeight = (int)(listHeight * 0.13);
				// A non-null bonus is appended after a space.
				optionName.setText(pod.text + (pod.bonus != null ? " " + pod.bonus : ""));
				
				DisposableStateListDrawable state = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, "table_btn_default", "table_btn_clicked", true);
				// Status 0 is an open step with a button; status 1 is done and shows the check
				// image instead.
				switch(pod.status) {
				case 0:
					optionBtn.setVisibility(View.VISIBLE);
					checkImg.setVisibility(View.GONE);
					View.OnClickListener listener = null;
					// The process picks the button: 1 registers with Facebook, 2 verifies the
					// email, 3 opens a like page, and 4 and 5 ask for Facebook permissions.
					switch(pod.process) {
					
					case 3:
						if(likeBitmap == null) {
							likeBitmap = BmpResourceManager.getInstance().getResBitmap("like_btn_big", false);
							garbage.add(likeBitmap);
						}
						Bitmap bitmap = likeBitmap;
						optionBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
						
						listener = new View.OnClickListener () {

							@Override
							public void onClick(View v) {
								// The like page opens only when the stored login is already
								// Facebook; closing it reloads the list so the step's new status
								// shows.
								if(onFBOptionSelected()) {
									DialogWebView likeDialogWebView = new DialogWebView(CompleteRegisterListActivity.this.mActivity, pod.likeUrl, null, null);
									likeDialogWebView.setWebViewClient(new HelpWebViewClient(likeDialogWebView));
									likeDialogWebView.setOnDismissListener(new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface arg0) {
											reloadList(false);
										}
									});
									likeDialogWebView.show();
								}
							}
							
						};
						break;
						
					case 1:
						optionBtn.setTextSize((int)(btnHeight * faceTextSizePrec));
						optionBtn.text.setText(AppManager.getInstance().getDB().getTranslation("FB_REGISTER"));
						if(fbIconBitmap == null) {
							fbIconBitmap = BmpResourceManager.getInstance().getResBitmap("fb_big_icon", false);
							garbage.add(fbIconBitmap);
						}
						Bitmap bmp = fbIconBitmap;
						optionBtn.setImage(new BitmapDrawable(bmp), 0);
						optionBtn.setImageSizeWithAspectRatio(bmp, (int)(btnHeight * 0.85), 0);
						optionBtn.setPadding(2, 0, 0, 2);
						optionBtn.setBackgroundDrawable(state);
						// FbOnClick has no case for mode 1, so this connects straight away with
						// null permissions.
						listener = new FbOnClick(pod.process); 
						break;
					case 2:
						optionBtn.setTextSize((int)(btnHeight * regularTextSizePrec));
						optionBtn.text.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_VERIFY"));
						optionBtn.setBackgroundDrawable(state);

						listener = new View.OnClickListener () {

							@Override
							public void onClick(View arg0) {
								DataStoredManager db = AppManager.getInstance().getDB();
								PopUpGenData popUp = new PopUpGenData();
								// Verify calls emailValidation; Cancel runs an action that does
								// nothing.
								popUp.setText(db.getTranslation("VERIFY_EMAIL_HEADER"), null, db.getTranslation("VERIFY_EMAIL_POPUP"));
								popUp.setButtons(
										new ButtonData(
												new Action(false) {
													
													@Override
													protected boolean runAction() {
														AppManager.getInstance().getApi().emailValidation();
														return false;
													}
												}, db.getTranslation("BUTTON_VERIFY"), null),
										new ButtonData(
												new Action(false) {
													
													@Override
													protected boolean runAction() {
														return false;
													}
												}, db.getTranslation("BUTTON_CANCEL"), null));
	
								showPopUp(popUp);

							}
								
				        };

						break;
						
					case 4:
					case 5:
						optionBtn.setTextSize((int)(btnHeight * regularTextSizePrec));
						optionBtn.text.setText(pod.text);
						optionBtn.setBackgroundDrawable(state);
						
						listener = new FbOnClick(pod.process);
						break;
					}
					if(listener != null)
						optionBtn.setOnClickListener(listener);
	
						break;
				case 1:
					optionBtn.setVisibility(View.GONE);
					checkImg.setVisibility(View.VISIBLE);
					break;
				}
				
				
				// The button is 20% of the screen width, e.g. 96 pixels on a 480-wide screen,
				// centred in its row.
				int btnWidth = (int)(screenWidth * 0.2);
				TableRow.LayoutParams btnParams = new TableRow.LayoutParams(btnWidth, btnHeight);
				btnParams.gravity = Gravity.CENTER;
				optionBtn.setLayoutParams(btnParams);
				
			}
			else {
				v = new View(mActivity);
			}
			return v;
		}
	}
	
	private void clearData() {
		MyLog.printLog(this, "clearData");
		data.clear();
		rowAdapter.notifyDataSetChanged();
	}
	
	private class FbOnClick implements View.OnClickListener {
	
		int mode;
		
		public FbOnClick(int mode) {
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			String[] permitions = null;
			// Modes 4 and 5 need an existing Facebook login; without one, onFBOptionSelected has
			// already shown its popup and the click ends here.
			switch(mode) {
			case 4:	
				if(onFBOptionSelected())
					permitions = new String[] {"email"}; 
				else
					return;
				break;
			case 5:	
				if(onFBOptionSelected())
					permitions = new String[] {"publish_stream"};
				else
					return;
				break;
			}
			
			// Set just before the connect starts. If the login check fails, the popup's Yes action
			// sets it instead.
			waitingForFb = true;
			AppManager.getInstance().getApi().fbConnect(mActivity, new ConnectRequestListener(mActivity, mode), true, permitions);
		}
		
		
	}
	
	/**
	 * Returns true only when the stored login method is 1. Otherwise it shows a popup offering to
	 * connect and returns false, and Yes connects with a mode 1 listener, which adds Facebook to
	 * the account rather than running the original permission request.
	 */
	private boolean onFBOptionSelected() {
		boolean result = false;
		
		DataStoredManager db = AppManager.getInstance().getDB();
		DataStoredGenManager.LoginDetailes loginDetails = db.getLoginDetailes();
		if(loginDetails.getLoginMethod() != 1) {
			PopUpGenData popUp = new PopUpGenData();
			popUp.setText(db.getTranslation("FB_REGISTER"), null, db.getTranslation("MUST_CONNECT_FB_MESSAGE"));
			popUp.setButtons(
					new ButtonData(
							new Action(false) {
								
								@Override
								protected boolean runAction() {
									waitingForFb = true;
									AppManager.getInstance().getApi().fbConnect(mActivity, new ConnectRequestListener(mActivity, 1), true);
									return false;
								}
							}, db.getTranslation("BUTTON_YES"), null),
					new ButtonData((Action)null, db.getTranslation("BUTTON_NO"), (String)null));

			showPopUp(popUp);
		} else
			result = true;
		
		return result;
	}

	private class ConnectRequestListener extends ActivityRequestListener {

		int mode;
		public ConnectRequestListener(IApplicationActivity iActivity, int mode)
		{
			super(iActivity, false);
			this.mode = mode;
		}

		@Override
		protected void actionFB() {
			// Mode 1 adds the Facebook account to the server side; modes 4 and 5 only reload the
			// list through the handler; other modes do nothing.
			switch(mode) {
			case 1:
				apiAddFacebook();
				break;
			case 4:
			case 5:
				Message.obtain(mHandler, MSG_RELOAD_LIST, Boolean.valueOf(false)).sendToTarget();
				break;
			}
			
		}

		private void apiAddFacebook() {
			ApplicationAPI api = AppManager.getInstance().getApi();
			String token = api.getFacebookToken();
			// Without a token, nothing is sent and the flag stays unset.
			if(token != null) {
				// The flag is set before the request so that a later setOptions can see it.
				isFbConnectRequest = true;
				api.addFacebook(token);
			}
			
		}

		
	}

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_RELOAD_LIST:
				reloadList((Boolean)msg.obj);
				break;
			case MSG_SET_LIST:
				setOptions((DataObjectList)msg.obj);
				break;
			}
		}
	}
	
	/**
	 * Order matters: renderUpperBg sets the box sizes that renderTitle and renderProgressBar use,
	 * and renderList sets listHeight for getView. On an 800-pixel-high screen: margin 40, box 160,
	 * title 48 pixels, bar 80 high, list 560.
	 */
	private void scale() {
		// Scale screen
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		screenHeight = bmp.getScreenHeight();
		screenWidth = bmp.getScreenWidth();
		margin = (int)(screenHeight * 0.05);
		renderUpperBg();
		renderTitle();
		renderList();
		renderProgressBar();
	}

	private void renderUpperBg() {
		// The box is 20% of the screen height by 70% of its width; 480 × 800 gives 336 × 160, with
		// 16 pixels of padding above and below.
		upperBgHeight = (int)(screenHeight * 0.2);
		upperBgWidth = (int)(screenWidth * 0.7);
		int padding = (int)(upperBgHeight * 0.1);
		
		View bg = findViewById(R.id.UpperBg);
		Bitmap bmp = BmpResourceManager.getInstance().getResBitmap("inner_page_bg_box_2", false);
		garbage.add(bmp);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(upperBgWidth, upperBgHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.topMargin = margin;
		bg.setLayoutParams(params);
		bg.setBackgroundDrawable(new BitmapDrawable(bmp));
		bg.setPadding(0, padding, 0, padding);
	}

	
	private void renderProgressBar() {
		int progressHeight = (int)(upperBgHeight * 0.5);
		// The bar is half the box height and 90% of its width (80 × 302 for a 160 × 336 box),
		// sitting on the box's bottom edge.
		int progressWidth = (int)(upperBgWidth * 0.9);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(progressWidth, progressHeight);
		progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.UpperBg);
		progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		progressBar.setLayoutParams(progressParams);
	}
	
	private void renderList() {
		listHeight = (int)(screenHeight * 0.7); 
		int marginSides = (int)(screenWidth * 0.07);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The list sits below the progress bar, with side margins of 7% of the screen width (33
		// pixels at 480).
		listParams.addRule(RelativeLayout.BELOW, R.id.ProgressBar);
		listParams.setMargins(marginSides,margin,marginSides,margin);
		ListView list = (ListView)findViewById(android.R.id.list);
		list.setLayoutParams(listParams);
		
		Bitmap bmp = BmpResourceManager.getInstance().getResBitmap("inner_page_bg_listbox_3", false);
		list.setBackgroundDrawable(new BitmapDrawable(bmp));
		garbage.add(bmp);
	}
	
	private void renderTitle() {
		int textSize = (int)(upperBgHeight * 0.3);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

	}
	
	public void dispose() {
		// Recycles every bitmap fetched for this screen, so no view may draw them afterwards,
		// since drawing a recycled bitmap throws; clearing the list keeps a second dispose from
		// recycling them again.
		for(Bitmap bmp : garbage)
			bmp.recycle();
		garbage.clear();
		super.dispose();
	}

}
