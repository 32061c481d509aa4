/*
 * Shows a list of tournament tables from the server, each row giving entry fee, minimum risk and
 * max prize with a join button, plus a button that looks for any opponent. Server replies reach
 * dataObjectReceiver, which hands them to a Handler created in onCreate so list changes run on the
 * thread that created it: message 2 carries the table list into setTables, and message 3 triggers
 * a reload. onResume clears and re-requests the list, and onStop clears it. The Vector data backs
 * ItemAdapter, and tapping a row or its button calls findMatch with that row's tableCategory.
 */
package com.telletia.dragonships.activitys;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.TourTableHeaderData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.dragonships.protocol.EnumWrapper;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;

import java.util.Vector;

public class TablesActivity extends ApplicationActivity {

	public static final int MSG_FIND_MATCH = 10;
	public static final int CATEGORY_ID = 1; 

	
	/**
	 * Rows shown by the list, read directly by ItemAdapter; setTables appends to it and clearData
	 * empties it.
	 */
	private Vector<TourTableHeaderData> data;
	
	private ListView tableList;
	private TextView emptyView;
	ItemAdapter itemAdapter;
	
	private Button findOpponentBtn;
	private BackButton backBtn;
	private Bitmap listBgBitmap;
	
	private Handler mHandler;
	
	/**
	 * textSize is 5% of the screen height and is shared by the title, the column headers and every
	 * row's text.
	 */
	private int screenHeight,screenWidth, textSize; 
	
	/**
	 * Holds the category of the last tapped row, set just before findMatch is sent.
	 */
	public int tableCategory;
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.explore_tables_stub);
	}
	

	@Override
	protected void initLayout() {
	
		// Created before the adapter because ItemAdapter.getCount reads data as soon as it is
		// attached.
		data = new Vector<TourTableHeaderData>();
		ImageView iv = (ImageView) findViewById(R.id.MainBg);
		AppManager am = AppManager.getInstance();
		iv.setImageBitmap(am.getBackgroundBitmap());
		
		backBtn = (BackButton) findViewById(R.id.BackBtnTop);
		backBtn.setButton();
		
		BmpResourceManager bm = BmpResourceManager.getInstance();
		
		screenHeight = bm.getScreenHeight();
		screenWidth = bm.getScreenWidth();

		// For example, a screen height of 800 gives a textSize of 40 px.
		textSize = (int)(0.05*screenHeight);
		
		renderTitle();
		renderListHeader();
		// Must run after backBtn is found and set up above, since the button's height is derived
		// from backBtn.height.
		renderFindOpponentBtn();
		
		listBgBitmap = bm.getResBitmap("inner_page_bg_box_2", false);
		
		RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.ListLayout);       			  
		listLayout.setBackgroundDrawable(new BitmapDrawable(listBgBitmap));	

		ViewGroup.MarginLayoutParams listLayoutParams = (ViewGroup.MarginLayoutParams) listLayout.getLayoutParams();       	
		// The right margin is 5% of the screen width, so a 1280 px wide screen gives 64 px.
		listLayoutParams.rightMargin = (int) (0.05*screenWidth);

		emptyView = (TextView) findViewById(R.id.EmptyTables);
		emptyView.setText(AppManager.getInstance().getDB().getTranslation("LOADING_LIST"));
		tableList = (ListView) findViewById(R.id.TableList);
		
		// The empty view shows the loading text until rows arrive; setTables swaps in the
		// no-tables text if the reply is empty.
		tableList.setEmptyView(emptyView);
		
		itemAdapter =  new ItemAdapter();
		tableList.setAdapter(itemAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Created after super.onCreate on the same thread, so messages posted from
		// dataObjectReceiver are handled on that thread.
		mHandler = new MyHandler();
	}

	private void  renderFindOpponentBtn() {
		
		 findOpponentBtn = (Button) findViewById(R.id.FindOpponentBtn);	 
		 DisposableStateListDrawable btnState = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, "find_opponent_btn_default","find_opponent_btn_clicked",false);       	      	   
	   	 findOpponentBtn.setBackgroundDrawable(btnState);
	   	 
	   	 // Height is 90% of the back button, and width keeps the default bitmap's aspect ratio: a
	   	 // back height of 100 gives h = 90, and a 60x200 bitmap gives ratio 1.5 and w = 300.
	   	 int h = (int) (0.9*backBtn.height);
	   	 float ratio  = (float)h/btnState.getBitmapDefaultBitmapHeight();   	   	    	
	   	 int w = (int) (ratio*btnState.getBitmapDefaultBitmapWidth());
	   	   	 
	   	 RelativeLayout.LayoutParams findParams = new RelativeLayout.LayoutParams(w,h);
	   	 findParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	   	 findParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.BackBtnTop);	   	
	   	 findOpponentBtn.setLayoutParams(findParams);
				
	   	 findOpponentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes 0 instead of a row's tableCategory, then shows the loading state.
				AppManager.getInstance().getApi().findMatch(0,null);				
				setGameLoading(true);
			}
		});  

	   	 findOpponentBtn.setText(AppManager.getInstance().getDB().getTranslation("FIND_OPPONENT"));	   	 
	   	 // Text is 45% of the button height, so h = 90 gives 40 px.
	   	 findOpponentBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (h*0.45));
		
	}
	
	private void renderTitle() {
			
		TextView tv = (TextView) findViewById(R.id.Title);
		tv.setText(AppManager.getInstance().getDB().getTranslation("SELECT_TABLE_TITLE"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
		lp.setMargins(  (int) (0.05*screenWidth),0,0,0);  
		
	}

	private void renderListHeader() {
	
		DataStoredManager db = AppManager.getInstance().getDB();
		
		TextView tv = (TextView) findViewById(R.id.Col1);
		tv.setText(db.getTranslation("ENTRY_FEE"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
		tv = (TextView) findViewById(R.id.Col2);
		tv.setText(db.getTranslation("MINIMUM_RISK"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
		tv = (TextView) findViewById(R.id.Col3);
		tv.setText(db.getTranslation("MAX_PRIZE"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Override
	protected void onResume() {
		super.onResume();
				
        // Clearing and refetching on every resume keeps rows from an earlier visit from staying on
        // screen.
        reloadList();
	}

	private void reloadList() {
		clearData();
		// The reply comes back through dataObjectReceiver and is applied by setTables via message
		// 2.
		AppManager.getInstance().getApi().getList("TourTables",-1,-1,1,true,true);
	}
	

    protected void onStop() {
    	
    	super.onStop();
    	
    	clearData();				
		System.gc();			
	
	}
	
	private void doAction(int position,View view) {
		
		// Ignores a position past the current rows, for example a tap arriving after a reload has
		// cleared data.
		if (data !=null && data.size() > position) {
			tableCategory = data.get(position).tableCategory;		
			setGameLoading(true);
			AppManager.getInstance().getApi().findMatch(tableCategory,null);
		}
		
	}
	

	private class MyClickListener implements View.OnClickListener {

		int position;

		public MyClickListener(int pos) {
			position = pos;
		}

		public void onClick(View view) {							
			doAction(position,view);

		}
		
	}
	/**
	 * Replies of type LIST_TOUR_TABLES or LIST_TABLES are posted as message 2 with the object
	 * attached, and INIT posts message 3 to reload. Returns true when handled here, or otherwise
	 * whatever the superclass returns.
	 */
	@Override
	public boolean dataObjectReceiver(DataObject dataObject) {
		
		// -1: hide loading
		mHandler.sendEmptyMessage(-1);
		
		boolean finished = false;
		
		EnumWrapperGen ew = dataObject.getEWrapper();

		// type 1: game enum, type 0: generic enum
		if (ew.getType() == 1)
		{
			EnumWrapper.DataTypes gameType = (EnumWrapper.DataTypes) dataObject.getEWrapper().getEnum();
			
			switch (gameType) {
			
				// Falls through, so both list types take the same path.
				case LIST_TOUR_TABLES:
					
				case LIST_TABLES:
					Message.obtain(mHandler, 2,dataObject ).sendToTarget();						
					finished = true;						
					break;
				
				default:
					break;
			}
			
		}
		else
		 if (ew.getType() == 0){	
				
			 EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) ew.getEnum();
			 switch (genType){
			
				case INIT:
					Message.obtain(mHandler, 3).sendToTarget();												
					finished= true;
					
				default:
					break;
			}
	
		}
		
		// Anything not handled above is passed on to the superclass.
		if (!finished) {
			finished = super.dataObjectReceiver(dataObject);
		}	
		
		return finished;
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {                         
		
         //Back button
         if (keyEvent.getKeyCode() == 4)
         {              	
        	finish();
        	return false;
         } 
         
         return super.onKeyDown(keyCode, keyEvent);
    }
	
	@Override
	public void protocolProblem(String message, int r) {
		
		super.protocolProblem(message, r);					
		// Posts the same -1 message that dataObjectReceiver sends for every reply.
		mHandler.sendEmptyMessage(-1);		
	}	
	
	private void setTables(DataObjectList list) {
		
		// A null or empty list clears the rows and changes the empty view's text from loading to
		// no tables.
		if (list ==null || list.getList().length ==0) {
			clearData();
			emptyView.setText(AppManager.getInstance().getDB().getTranslation("NO_TABLES"));
		} else {
			// Rows are appended, not replaced; only reloadList or clearData remove earlier rows,
			// so two replies without a reload in between show both sets.
			TourTableHeaderData [] tables = (TourTableHeaderData[]) list.getList();
			
			for (int i = 0; i<tables.length; i++) {
				data.add(tables[i]);
			}
			
			itemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds one row per entry in data; getItem and getItemId both return the position itself.
	 */
	public class ItemAdapter extends BaseAdapter {
		

		private LayoutInflater mInflater;
		private int padding;
		public ItemAdapter() {
					
			mInflater = LayoutInflater.from(mActivity);			
			// Adds 2% of the screen height above and below each row, so 800 px gives 16 px.
			padding = (int) (0.02*screenHeight); 
			
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ItemViewHolder holder;
			View view;
			
			// Returns a blank view for a position outside data, such as one left over from before
			// a clear.
			if (data ==null || position >= data.size()) {
				
				view =  new View(mActivity);					
				return view;
			}
			
			// Reuses a recycled view only if it carries a holder tag; otherwise it inflates a new
			// row and sets up its sizes, drawable and label once.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = mInflater.inflate(R.layout.explore_tables_item, null);
				holder = new ItemViewHolder();						
				
				convertView.setPadding(0, padding, 0, padding);
				
				holder.entryFee = (TextView) convertView.findViewById(R.id.Col1);
				setTextSize(holder.entryFee);
				holder.minimumRisk = (TextView) convertView.findViewById(R.id.Col2);
				setTextSize(holder.minimumRisk);
				holder.maxPrize = (TextView) convertView.findViewById(R.id.Col3);
				setTextSize(holder.maxPrize);
				holder.joinBtn = (Button) convertView.findViewById(R.id.btn);
				setTextSize(holder.joinBtn);
				holder.joinBtn.setBackgroundDrawable(new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, "default_btn_small_normal","default_btn_small_clicked",true));
				// The join button is 15% of the screen width by 1.7 times textSize, so 1280 px and
				// 40 px give 192 by 68.
				holder.joinBtn.setLayoutParams(new FrameLayout.LayoutParams( (int) (screenWidth*0.15),  (int) (textSize*1.7)));
				
				holder.joinBtn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_JOIN_TABLE"));
				
				convertView.setTag(holder);
			}
			else
				holder = (ItemViewHolder) convertView.getTag();
		
			
			holder.entryFee.setText(data.get(position).entryFee);		  
			holder.minimumRisk.setText(data.get(position).minimumRisk);		  
			holder.maxPrize.setText(data.get(position).maxPrize);		  
			
			// A new listener is made on each bind because a recycled view may now show a different
			// position; the row and its button share it.
			MyClickListener click = new MyClickListener(position);		
			convertView.setOnClickListener(click);	
			holder.joinBtn.setOnClickListener(click);
			
			return convertView;
		}

		
		private void setTextSize(TextView tv) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}
	
	private class ItemViewHolder {
		
		TextView entryFee;
		TextView minimumRisk;
		TextView maxPrize;
		Button joinBtn;
	}

	/**
	 * what 3 reloads the list and what 2 applies a received list; any other code, including -1, is
	 * ignored.
	 */
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) 
			{
				case 3:
					reloadList();
					break;
				
				case 2:
					setTables( (DataObjectList)msg.obj);
					break;
			
			}
		}
	}

	/**
	 * Notifying the adapter makes the ListView drop its rows and show the empty view.
	 */
	public void clearData() {
		
		data.clear();		
		itemAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Recycles the list background bitmap and disposes the find-opponent drawable before detaching
	 * it, then lets the superclass dispose.
	 */
	@Override
	public void dispose() {
	
		if (listBgBitmap != null)
		{	
			listBgBitmap.recycle();
			listBgBitmap = null;
		}
		
		if (findOpponentBtn !=null) {	
			((DisposableStateListDrawable) findOpponentBtn.getBackground()).dispose();
			findOpponentBtn.setBackgroundDrawable(null);
		}
		
		super.dispose();
	}
}
