/*
 * Shows a list of downloadable games with an icon, a description and a download button per row,
 * taken from the local store and filtered to entries not already present. initLayout builds the
 * adapter and Handler before setOptions fills the shared data vector, then scale sizes the list
 * and title from screen dimensions. RowAdapter caches icons by URL in a Hashtable, with a stub
 * bitmap as a placeholder while a download is in flight. When a download finishes, the adapter
 * posts MSG_REFRESH_LIST so the list redraws through the Handler. onDestroy recycles the
 * downloaded icons.
 */
package com.telletia.dragonships.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.BackButton;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.protocol.dataobjects.DownloadGameData;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DownloadGamesListActivity extends ApplicationActivity{
	/**
	 * The only message type MyHandler reacts to; any other what value is ignored.
	 */
	protected static final int MSG_REFRESH_LIST = 0;	
	TextView titleView,emptyListText;
	private ListView listview;
	RowAdapter rowAdapter;	
	/**
	 * Rows shown by RowAdapter, filled by setOptions; getCount and getView read it directly.
	 */
	private Vector<DownloadGameData> data;
	int ROW_COLOR;
	private Handler mHandler;
	
	private float screenWidth,screenHeight,backBtnHeight;
	private float listWidth;	

	@Override
	protected void initContentView() {
		setContentView(R.layout.download_games_layout);
	}

	@Override
	protected void initLayout() {
		// data must exist before setOptions and before RowAdapter.getCount is called by the list.
		this.data = new Vector<DownloadGameData>();		
		renderBackBtn();
		DataStoredManager db = AppManager.getInstance().getDB();
		titleView = (TextView) findViewById(com.facebook.android.R.id.Title);
		titleView.setText(db.getTranslation("OFFERS"));
		
		emptyListText = (TextView) findViewById(android.R.id.empty);
		emptyListText.setText(db.getTranslation("LOADING_LIST"));
		
		
		// The adapter has to exist before setOptions, which calls notifyDataSetChanged on it.
		rowAdapter = new RowAdapter();		
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(rowAdapter);
		list.setEmptyView(emptyListText);
		
		ROW_COLOR = getResources().getColor(R.color.RowHighlightedColor);
		// Created on the thread running initLayout, so messages are handled on that thread's
		// looper.
		mHandler = new MyHandler();

		
		setOptions(db.getDownloadGames());
		
		scale();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		clearBitmapData();
	}
	
	/**
	 * On null or empty input the list is cleared; otherwise only games whose isExists is false are
	 * appended to any existing rows, with no duplicate check.
	 */
	private void setOptions(DownloadGameData[] getDownloadGames) {
		if(getDownloadGames == null || getDownloadGames.length == 0) {
			this.data.clear();
		} else {
			for(DownloadGameData dgd : getDownloadGames) {
				if(dgd.isExists == false) {
					this.data.add(dgd);
				}
			}
		}
		
		rowAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Recycles every cached icon except the shared stub, which is never recycled here.
	 */
	private void clearBitmapData()
	{		
		if (this.data != null)
		{
			Enumeration<Bitmap> data = rowAdapter.iconHttpRequest.elements();
			while(data.hasMoreElements()){
				Bitmap b = data.nextElement();
				if (b != rowAdapter.stubImage) b.recycle();
			}					
		}		
	}
	
	private void renderBackBtn(){
		BackButton btn = (BackButton) findViewById(R.id.BackBtnTop);
		btn.setButton();
		// Kept because renderTitle sizes the title text from the back button's height.
		backBtnHeight = btn.height;
	}
		
	private void scale(){
		BmpResourceManager bmp = BmpResourceManager.getInstance();
		screenHeight = bmp.getScreenHeight();
		screenWidth = bmp.getScreenWidth();
		
		// For example, a 720-pixel-wide screen gives a text size of 36.
		emptyListText.setTextSize((int) (screenWidth * 0.05));
		
		renderList();
		renderTitle();
	}
	
	private void renderList(){
		// For example, 720 pixels wide gives a 648-pixel list, centred below the back button.
		listWidth = (int) (screenWidth * 0.9);								
		listview = (ListView)findViewById(android.R.id.list);		
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(Math.round(listWidth), RelativeLayout.LayoutParams.MATCH_PARENT);
		
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.BackBtnTop);
		params.topMargin = (int) (screenHeight * 0.03);
		
		listview.setLayoutParams(params);
	}
	
	private void renderTitle(){
		TextView title = (TextView) findViewById(com.facebook.android.R.id.Title);						
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (backBtnHeight*0.5)); 						
	}
	
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_REFRESH_LIST:				
				rowAdapter.notifyDataSetChanged();
				break;				
			}
		}
	}
	
	
	/**
	 * Builds each row and acts as the callback for icon downloads, so icon state and row rendering
	 * share the iconHttpRequest map.
	 */
	public class RowAdapter extends BaseAdapter implements UrlBitmapFactory.UrlBitmapFactoryListener {
        /**
         * Maps an icon URL to its bitmap; the stub as value means a request has been started but
         * no image has arrived yet.
         */
        private Hashtable<String,Bitmap> iconHttpRequest;
        Bitmap stubImage;
        
        private LayoutInflater mInflater;
        
        public RowAdapter() {
        	iconHttpRequest = new Hashtable<String,Bitmap>();
        	
        	stubImage = BitmapFactory.decodeResource(getResources(), R.drawable.download_game_icon);        	
            mInflater = LayoutInflater.from(mActivity);            
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself, not the DownloadGameData.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView;
            if (data != null && position < data.size())
            {
            	
            	DownloadGameData dgd = (DownloadGameData) data.get(position);

            	retView = mInflater.inflate(R.layout.more_game_row, null);
            	// Square icon of a quarter of the screen height, e.g. 200 pixels on an
            	// 800-pixel-high screen.
            	int imageSize = (int) (screenHeight * 0.25);
            	//icon
        	    ImageView checkImg = (ImageView) retView.findViewById(R.id.GameIcon);
				
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);				
				params.setMargins(0, 0, 0, 0);
				checkImg.setLayoutParams(params);
				
        	    //get icon
            	Bitmap image = (Bitmap)iconHttpRequest.get(dgd.iconUrl);
        	    // A real downloaded bitmap is shown directly; the stub value falls through to the
        	    // pending case.
        	    if (image != null && image != stubImage){
        	    	checkImg.setImageBitmap(image);
        	    } else {
        	    	// An absent key means no request is running, so the stub is stored first to
        	    	// stop later getView calls from starting a second download for the same URL.
        	    	if (!iconHttpRequest.containsKey(dgd.iconUrl))
                	{
                		iconHttpRequest.put(dgd.iconUrl, stubImage);
                		checkImg.setImageBitmap(stubImage);
                		UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(dgd.iconUrl, 
        												   															   this, 
        												   															   UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE);
                		UrlBitmapFactory.getInstance().createBitmap(message);
                	}
                	else
                		checkImg.setImageBitmap(stubImage);
        	    }
        	    
        	    
        	    //get game description
        	    TextView gameDesc = (TextView) retView.findViewById(R.id.GameDescriptions);
        	    gameDesc.setText(dgd.description);
        	    gameDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenHeight * 0.05)); 
            	
        	    //get download button
        	    Button downloadBtn = (Button) retView.findViewById(R.id.DownloadBtn);
        	    downloadBtn.setText(AppManager.getInstance().getDB().getTranslation("DOWNLOAD"));
        	    downloadBtn.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						// Opens the game's download link in whatever app handles ACTION_VIEW; if
						// none exists the exception is only logged.
						Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(dgd.downloadLink));
						try {
							mActivity.startActivity(i);
						} catch (ActivityNotFoundException e) {
							MyLog.printException(this, e);
						}
						
					}
				});
        	    
    			//scale download button
        	    DisposableStateListDrawable state = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, "default_btn_small_normal", "default_btn_small_clicked", true);
				//calculate the scale ratio
				float oldValH;//default bitmap height
				float newValH = screenHeight * 0.1f;//btn size
				oldValH = state.getBitmapDefaultBitmapHeight();
				// The button is scaled to 10% of the screen height with its width kept in
				// proportion, e.g. screen 800 gives height 80, and a 120x40 default bitmap gives
				// ratio 2 and width 240, with text size 40.
				float ratioH = newValH / oldValH;
				float newX = Math.round(state.getBitmapDefaultBitmapWidth() * ratioH);
				
				RelativeLayout.LayoutParams btnParams = 
						new RelativeLayout.LayoutParams(Math.round(newX), Math.round(newValH));
				
				btnParams.addRule(RelativeLayout.RIGHT_OF, R.id.GameIcon);
				btnParams.addRule(RelativeLayout.BELOW, R.id.GameDescriptions);
				downloadBtn.setLayoutParams(btnParams);
				downloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (newValH*0.5)); 
				
				//download button set background
				downloadBtn.setBackgroundDrawable(state);            	    
            	
        	    // Rows 0, 2, 4 and so on get the highlight colour.
        	    if (position%2 == 0)
        	    	retView.setBackgroundColor(ROW_COLOR);
            }
            else
            	retView = new View(parent.getContext());
            return retView;          	
        }
        
        /**
         * A successful result replaces the stub; a null bitmap removes the key, so the next
         * getView for that URL starts a new download.
         */
        public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
        	if (message.outBitmap != null)
        		iconHttpRequest.put(message.getDataId(), message.outBitmap);
        	else
        		iconHttpRequest.remove(message.getDataId());
        	// The list is refreshed through the Handler rather than directly from this callback.
        	mHandler.sendEmptyMessage(MSG_REFRESH_LIST);		
		}

        public void onBitmapFactoryError(String reason, UrlBitmapFactory.BitmapFactoryBundle b) {
        }
    }
	
}
