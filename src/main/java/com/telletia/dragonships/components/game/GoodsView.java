/*
 * Shows purchasable goods in a grid split into up to three category tabs, loads each tab's large
 * images on a background thread, and opens a confirmation dialog that sends a purchase.
 * setGoodsList fills the adapter, starts the loader and selects tab 0; setCurrentTab hides the
 * grid and asks the loader to reload. The loader and the UI hand off through MyHandler messages
 * and wake-up flags: the loader asks the handler to hide the grid, waits for its reply, caches the
 * tab's bitmaps, then asks the handler to show the grid again. The image cache is shared by the
 * loader, download callbacks and getView under syncObj.
 */
package com.telletia.dragonships.components.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.PlayerInfoData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.logic.Process;
import com.telletia.infra.protocol.dataobjects.GoodsCategoryData;
import com.telletia.infra.protocol.dataobjects.GoodsData;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.components.DisposableStateListDrawable.StateListType;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.ui.manager.BmpResourceManager.ScreenResolution;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle;
import com.telletia.infra.utils.UrlBitmapFactory.BitmapFactoryBundle.DownloadMode;
import com.telletia.infra.utils.UrlBitmapFactory.UrlBitmapFactoryListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class GoodsView extends GridView {
	/**
	 * Message codes handled by MyHandler: refresh list and tab labels, select a tab, and change
	 * grid visibility during a tab load.
	 */
	final static protected int MSG_SET_LIST = 0;
	final static protected int MSG_SET_TAB = 1;
	protected static final int MSG_NOTIFY_TAB_LOADED = 2;
	/**
	 * Not final because initAttrs raises both for small screens and recomputes the sizes derived
	 * from them.
	 */
	private static float itemPricePercentage = 0.02f;
	private static float itemTextSizePercentage = 0.02f;
	private static final float itemHeightPercentage = 0.12f;
	/**
	 * Lock for goodsCachImages, which the loader thread, bitmap callbacks and getView all read or
	 * change.
	 */
	Object syncObj = new Object();
	
	private GoodsLoadingThread goodsThread;
	private Button tabButtons[];
	
	private Handler mHandler;
	private int screenWidth, screenHeight;
	private int itemHeight;
	private int itemWidth;
	private int priceImageSize;
	private int itemTextSize;
	
	ItemsAdapter goodsItemAdapter;
	
	private PlayerInfo rpcPlayerInfo;
	
	private int currentTab;
	/**
	 * True while a BuyDialog is open; item clicks are ignored until it is reset.
	 */
	boolean didBuy;
	
	/**
	 * Loader thread: each reload hides the grid, frees the images of the tab being left, fetches
	 * every image of the new tab into the cache, and reveals the grid only if the tab did not
	 * change meanwhile.
	 */
	private class GoodsLoadingThread extends Process {
		private boolean isRunning = true;
		
		public GoodsLoadingThread() {
			super("GoodsLoadingThread");
		}
		
		public final static int FLAG_NOTIFY_TAB_LOADED_VISIBLE = 1;
		public final static int FLAG_NOTIFY_TAB_LOADED_INVISIBLE = 2;
		public final static int FLAG_RELOAD = 4;
		
		int newTab;
		int clearTab;
		
		/**
		 * The tab fields are plain fields overwritten by each call, so rapid calls leave only the
		 * latest pair for the loop to use.
		 */
		public void reload(int newTab, int clearTab) {
			this.newTab = newTab;
			this.clearTab = clearTab;
			wakeUp(FLAG_RELOAD);
		}
		
		@Override
		public void run() {
			// Nothing happens until the first reload; a false result from waitFor ends the thread.
			if (!waitFor(FLAG_RELOAD))
				return;

			int tempTab;
			// The loop runs again at once when the tab changed during a load, since a reload for
			// the new tab has already been requested; otherwise it waits for the next reload.
			do {
				if (!isRunning)
					break;
				
				// Hide the grid and wait until the handler has done so
				Message msg = Message.obtain(mHandler, MSG_NOTIFY_TAB_LOADED);
				// FLAG_RELOAD is 4, the same value as View.INVISIBLE, so the handler's
				// setVisibility call hides the grid and it replies with
				// FLAG_NOTIFY_TAB_LOADED_INVISIBLE.
				msg.arg1 = FLAG_RELOAD;
				msg.sendToTarget();
				
				// Snapshot of the tab being loaded, compared with currentTab to notice a switch
				// while loading.
				tempTab = newTab;
				if (!waitFor(FLAG_NOTIFY_TAB_LOADED_INVISIBLE))
					break;
				
				goodsItemAdapter.clearGoodsCach(clearTab);
				
				Vector<GoodsData> data = goodsItemAdapter.getGoodsTab(newTab);
				if (data != null) {
					GoodsData gd;
					int i;
					for (i = 0; i < data.size(); i++) {
						// Stops loading as soon as the user selects another tab.
						if (!(tempTab == currentTab))
							break;
						
						gd = data.elementAt(i);
						// A null result means the bitmap is not ready yet; the adapter's
						// onGettingBitmap then caches it when it arrives.
						Bitmap image = UrlBitmapFactory.getInstance().createBitmap(new BitmapFactoryBundle(gd.bigImageUrl, goodsItemAdapter, DownloadMode.SAVE_DB));
						if (image != null)
							synchronized (syncObj) {
								goodsItemAdapter.goodsCachImages.put(gd.bigImageUrl, image);
							}
					}	
				
					// Only a full pass over the tab reveals the grid; an interrupted pass, or a
					// tab with no data, leaves it hidden.
					if (i == data.size()) {
						msg = Message.obtain(mHandler, MSG_NOTIFY_TAB_LOADED);
						msg.arg1 = View.VISIBLE;
						msg.sendToTarget();
					}
				}
				
			} while(!(tempTab == currentTab) || waitFor(FLAG_RELOAD));
		}
		
		@Override
		protected void executeKill() {
			super.executeKill();
			goodsItemAdapter.clearGoodsCach(-1);
			goodsThread = null;
		}
	}
	
	/**
	 * Serves the current tab's goods to the grid and keeps the URL-to-bitmap cache; also receives
	 * download results for items it requested.
	 */
	public class ItemsAdapter extends BaseAdapter implements UrlBitmapFactoryListener {
		/**
		 * Matches the three tab buttons created in onCreate.
		 */
		public static final int MAX_TABS_COUNT = 3;
		private LayoutInflater mInflater;
		private Bitmap defaultGoodsImage;
		/**
		 * goodsData maps a category title to its goods, and currentGoodsTabs gives tab order, so
		 * tab index i reads goodsData[currentGoodsTabs[i]].
		 */
		private Hashtable<String, Vector<GoodsData>> goodsData;
		private Hashtable<String, Bitmap> goodsCachImages;
		private ArrayList<String> currentGoodsTabs;
		Thread imagesTimer;

		public Vector<GoodsData> getGoodsTab() {
			return getGoodsTab(currentTab);
		}
		
		/**
		 * Returns null while no tabs exist; once tabs exist, tab must be below
		 * currentGoodsTabs.size().
		 */
		public Vector<GoodsData> getGoodsTab(int tab) {
			return (!currentGoodsTabs.isEmpty() ? goodsData.get(currentGoodsTabs.get(tab)) : null);
		}

		public ItemsAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			// Resets the outer view's currentTab, so a new adapter always starts on the first tab.
			currentTab = 0;
			goodsData = new Hashtable<String, Vector<GoodsData>>();
			goodsCachImages = new Hashtable<String, Bitmap>();
			try {
				defaultGoodsImage = null;
			} catch (Exception  e) {
				MyLog.printException(this, e);
			}
			
			currentGoodsTabs = new ArrayList<String>();
		}

		public int getCount() {
			Vector<GoodsData> v = getGoodsTab();
			
			return (v != null) ? v.size() : 0;
		}

		/**
		 * Returns the position itself; the click listener reads the goods directly from the
		 * current tab.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;

			Vector<GoodsData> goodsTabData = getGoodsTab();
			// Any position the current tab does not cover gets a blank placeholder View.
			if ((goodsTabData != null) && (position < goodsTabData.size())) {
				GoodsData gd = goodsTabData.get(position);
				// Only views tagged with a ViewHolder are reused; blank placeholders carry no tag
				// and are never recycled into item views.
				if ((convertView != null) && (convertView.getTag() != null)) {
					holder = (ViewHolder) convertView.getTag();
				} else {

					convertView = mInflater.inflate(R.layout.goods_item, null);

					holder = new ViewHolder();
					holder.goodsImage = (ImageView) convertView
							.findViewById(R.id.GoodsImage);
					holder.goodsName = (TextView) convertView
							.findViewById(R.id.GoodsName);
					holder.goodsPrice = (TextView) convertView
							.findViewById(R.id.GoodsPrice);
					holder.priceIcon = (ImageView) convertView
							.findViewById(R.id.PriceIcon);
					convertView.setTag(holder);

					// Square image area of itemWidth × itemHeight below the amount row.
					RelativeLayout.LayoutParams goodsParams = new RelativeLayout.LayoutParams(itemWidth,
							itemHeight);

					goodsParams.addRule(RelativeLayout.BELOW,
							R.id.AmountLayout);
					goodsParams.addRule(RelativeLayout.CENTER_IN_PARENT);

					holder.goodsImage.setLayoutParams(goodsParams);
					holder.goodsImage.setBackgroundDrawable(new BitmapDrawable(BmpResourceManager.getInstance().getResBitmap("gift_box", true)));
					holder.goodsPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							itemTextSize);
					holder.goodsName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							itemTextSize);

					LinearLayout.LayoutParams priceIconParams = new LinearLayout.LayoutParams(priceImageSize,
							priceImageSize);
					holder.priceIcon.setLayoutParams(priceIconParams);
				}

				Bitmap image;
				synchronized (syncObj) {
					image = goodsCachImages.get(gd.bigImageUrl);
				}
				// A bitmap freed by clearGoodsCach may still be in a reused view's path, so a
				// recycled one is treated as missing.
				if ((image != null) && image.isRecycled())
					image = null;
				
				holder.goodsImage.setImageBitmap(image);
				
				DataStoredManager db = AppManager.getInstance().getDB();
				// A download starts only when the image is not in memory, not in the stored DB,
				// and not already downloading, so repeated getView calls do not request it twice.
				if ((image == null) && !db.containsKey(gd.bigImageUrl) && !UrlBitmapFactory.getInstance().isIdDownloading(gd.bigImageUrl)) {
					holder.goodsImage.setImageBitmap(defaultGoodsImage);

					UrlBitmapFactory.getInstance().createBitmap(new BitmapFactoryBundle(gd.bigImageUrl, this, DownloadMode.SAVE_DB));
				}
				
				holder.goodsName.setText(gd.name);
				// Only currency 5 shows a price and coin icon; any other currency gets an empty
				// price and a hidden icon.
				switch (gd.currency) {
					case 5: // gold
						holder.goodsPrice.setText(Integer.toString(gd.price));
						setPriceIcon(BmpResourceManager.getInstance().getResBitmap("coin_small", true), holder.priceIcon);
						break;
					default:
						holder.goodsPrice.setText("");
						setPriceIcon(null, holder.priceIcon);
						break;
				}
				
				view = convertView;
			} else {
				view = new View(getContext());
			}
			
			return view;
		}
		
		private void setPriceIcon(Bitmap bitmap, ImageView iv) {
				if (bitmap == null) {
					// INVISIBLE keeps the icon's space in the layout.
					iv.setVisibility(View.INVISIBLE);
				} else {
					try {
						iv.setImageBitmap(bitmap);
						iv.setVisibility(View.VISIBLE);
					} catch(Exception e) {
						MyLog.printException(this, e);
						iv.setVisibility(View.INVISIBLE);
					}
				}
		}

		/**
		 * Empties tabs, goods and cached images, returns to tab 0, and posts a refresh so the grid
		 * and tab buttons update on the handler's thread.
		 */
		public void clearData() {
			currentTab = 0;
			goodsData.clear();
			clearGoodsCach(-1);
			currentGoodsTabs.clear();
			
			mHandler.sendEmptyMessage(MSG_SET_LIST);
		}
		
		/**
		 * A negative tab frees every cached bitmap; otherwise only bitmaps whose URLs belong to
		 * that tab's goods are removed and recycled.
		 */
		private void clearGoodsCach(int tab) {
			synchronized (syncObj) {
				if (tab < 0) {
					for (Bitmap image : goodsCachImages.values())
						image.recycle();
					
					goodsCachImages.clear();
				} else {
					Vector<GoodsData> data = getGoodsTab(tab);
					if (data != null)
						for (GoodsData gd: data) {
							String key = gd.bigImageUrl;
							Bitmap image = goodsCachImages.remove(key);
							if (image != null)
								image.recycle();
						}
				}
			}
		}
		
		class ViewHolder {
			ImageView goodsImage;
			TextView goodsName;
			TextView goodsPrice;
			ImageView priceIcon;
		}

		/**
		 * Failures are ignored; a later getView asks again if the URL is still neither cached,
		 * stored nor downloading.
		 */
		@Override
		public void onBitmapFactoryError(String id, BitmapFactoryBundle message) {
		}

		@Override
		public void onGettingBitmap(BitmapFactoryBundle message) {
			synchronized (syncObj) {
				goodsItemAdapter.goodsCachImages.put(message.getDataId(), message.outBitmap);
			}
			mHandler.sendEmptyMessage(MSG_SET_LIST);
		}
	}
	
	/**
	 * Created in the GoodsView constructor, so messages run on that thread's looper, where the
	 * views may be changed.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SET_LIST:
					goodsItemAdapter.notifyDataSetChanged();
					
					// Each tab button is labelled with its category title and shown; buttons
					// without a category are hidden.
					for (int i = 0; i < tabButtons.length; i++)
						if (i < goodsItemAdapter.currentGoodsTabs.size()) {
							String text = goodsItemAdapter.currentGoodsTabs.get(i);
							
							tabButtons[i].setText(text);
							tabButtons[i].setVisibility(View.VISIBLE);
						} else
							tabButtons[i].setVisibility(View.INVISIBLE);
					
					break;
					
				case MSG_SET_TAB:
					setCurrentTab(msg.arg1);
					break;
				case MSG_NOTIFY_TAB_LOADED:
					// arg1 is either View.VISIBLE or 4, which hides the grid.
					setVisibility(msg.arg1);
					
					if (msg.arg1 == View.VISIBLE)
						goodsItemAdapter.notifyDataSetChanged();
					
					// Reports the visibility change back to the loader; run waits only on the
					// INVISIBLE flag.
					if (goodsThread != null)
						goodsThread.wakeUp(msg.arg1 == VISIBLE ? GoodsLoadingThread.FLAG_NOTIFY_TAB_LOADED_VISIBLE : GoodsLoadingThread.FLAG_NOTIFY_TAB_LOADED_INVISIBLE);
						
					break;
			}
		}
	}

	/**
	 * Item size is 12% of screen height and square, e.g. 800 px tall gives 96 × 96; price icon and
	 * text are 2% of width, e.g. 480 px wide gives 9 px.
	 */
	public GoodsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		getScreenSize();

		itemHeight = (int) (screenHeight * itemHeightPercentage);
		itemWidth = itemHeight;
		priceImageSize = (int) (screenWidth * itemPricePercentage);
		itemTextSize = (int) (screenWidth * itemTextSizePercentage);

		goodsItemAdapter = new ItemsAdapter(getContext());
		setAdapter(goodsItemAdapter);

		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!didBuy) {
					GoodsData gd = goodsItemAdapter.getGoodsTab().get(
							position);
					// Goods with currency 0 cannot be bought.
					if (gd.currency != 0) {
						new BuyDialog(getContext(), gd).show();
					}
				}
			}
		});

		mHandler = new MyHandler();
	}
	
	/**
	 * tabButtons is set only here, and setCurrentTab and the MSG_SET_LIST handler index it, so
	 * this must run before setGoodsList's messages are handled.
	 */
	public void onCreate(Dialog dialog) {
		initAttrs();
		
		if (tabButtons == null) {
			tabButtons = new Button[ItemsAdapter.MAX_TABS_COUNT];
			tabButtons[0] = (Button) dialog.findViewById(R.id.Tab1Btn);
			tabButtons[1] = (Button) dialog.findViewById(R.id.Tab2Btn);
			tabButtons[2] = (Button) dialog.findViewById(R.id.Tab3Btn);
			
			for (int i = 0; i < tabButtons.length; i++) {
				tabButtons[i].setVisibility(View.INVISIBLE);
				tabButtons[i].setBackgroundDrawable(new DisposableStateListDrawable(StateListType.SELECTED, "tab_inactive", "tab_active", true));
				final int tabId = i;
				
				tabButtons[tabId].setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						if (currentTab != tabId)
							setCurrentTab(tabId);
					}
				});
			}
		}
	}

	/**
	 * Categories with the same title merge into one tab, and titles beyond the third distinct one
	 * are dropped: titles A, B, A, C, D give tabs A, B, C, with A holding both A lists.
	 */
	public void setGoodsList(GoodsCategoryData goodsCat[], PlayerInfo rpcPlayerInfo) {
		goodsItemAdapter.clearData();
		this.rpcPlayerInfo = rpcPlayerInfo;
		
		ArrayList<String> currentGoodsTabs = goodsItemAdapter.currentGoodsTabs;
		if (goodsCat != null) {
			for (GoodsCategoryData gc : goodsCat) {
				boolean isSupport = false;
				
				String catName = gc.title;
				if (currentGoodsTabs.contains(catName)) {
					isSupport = true;
				} else if (currentGoodsTabs.size() < ItemsAdapter.MAX_TABS_COUNT) {
					isSupport = true;
					currentGoodsTabs.add(catName);
				}
				
				if (isSupport) {
					if (!goodsItemAdapter.goodsData.containsKey(catName))
						goodsItemAdapter.goodsData.put(catName, new Vector<GoodsData>());
					
					Vector<GoodsData> v = goodsItemAdapter.goodsData.get(catName);
					for (GoodsData gd: gc.goods)
						v.add(gd);
				}
			}
			
			// One loader is kept and reused across lists; it is replaced only after being killed.
			if (goodsThread == null) {
				goodsThread = new GoodsLoadingThread();
				goodsThread.start();
			}
		} else if (goodsThread != null) {
			goodsThread.killProcess(false);
		}
		
		// Tab 0 is selected through the handler, starting the hide, load and show cycle for the
		// new data.
		Message msg = Message.obtain(mHandler, MSG_SET_TAB);
		msg.arg1 = 0;
		msg.sendToTarget();
	}
	
	public void init() {
		didBuy = false;
	}

	/**
	 * Marks the chosen button selected and bold, then starts a reload that frees the previous
	 * tab's images.
	 */
	public void setCurrentTab(int tabId) {
		for (int i = 0; i < tabButtons.length; i++)
			if (i == tabId) {
				tabButtons[i].setSelected(true);
				tabButtons[i].setTypeface(Typeface.DEFAULT_BOLD);
			}else {
				tabButtons[i].setSelected(false);
				tabButtons[i].setTypeface(Typeface.DEFAULT);
			}
		
		// The grid stays hidden until the loader reports the tab fully loaded.
		this.setVisibility(View.INVISIBLE);
		
		int oldTab = currentTab;
		currentTab = tabId;
		mHandler.sendEmptyMessage(MSG_SET_LIST);
		
		if (goodsThread != null)
			goodsThread.reload(tabId, oldTab);
	}
	
	private void getScreenSize() {
		this.screenWidth = BmpResourceManager.getInstance().getScreenWidth();
		this.screenHeight = BmpResourceManager.getInstance().getScreenHeight();
	}
	
	/**
	 * Only SMALL screens change sizes: text and price icon become 3% of width, e.g. 480 px gives
	 * 14 px instead of 9.
	 */
	private void initAttrs() {
		ScreenResolution scrRes = BmpResourceManager.getInstance().getScreenRes();
		
		switch (scrRes) {
			case SMALL:
				itemTextSizePercentage = 0.03f;
				itemTextSize = (int) (screenWidth * itemTextSizePercentage);
				itemPricePercentage= 0.03f;
				priceImageSize = (int) (screenWidth * itemPricePercentage);	
				break;
			case MEDIUM:
				break;
			case LARGE:
				break;
			default:
				break;
		}
	}
	
	/**
	 * Purchase confirmation for one item; opening it sets didBuy to block further grid clicks, and
	 * dismissing it resets the flag and recycles the item image it showed.
	 */
	private class BuyDialog extends Dialog implements UrlBitmapFactoryListener {
		private Bitmap goodyBitmap;
		
		public BuyDialog(Context context, final GoodsData goodsData) {
			super(context, com.facebook.android.R.style.CustomDialog);
			
			setOnDismissListener(new OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					didBuy = false;
					if (goodyBitmap != null)
						goodyBitmap.recycle();
				}
			});
			
			setContentView(R.layout.buy_popup_dialog);
			
			Bitmap image = BmpResourceManager.getInstance().getResBitmap("find_match_popup_bg", true);
			// The dialog takes the smaller of the background bitmap and 80% of the screen: a 600 ×
			// 400 background on a 480 × 800 screen gives 384 × 400.
			int dialogWidth = (int) Math.min(image.getWidth(), BmpResourceManager.getInstance().getScreenWidth() * 0.8f);
			int dialogHeight = (int) Math.min(image.getHeight(), BmpResourceManager.getInstance().getScreenHeight() * 0.8f);
			
			getWindow().setLayout(dialogWidth, dialogHeight);
			getWindow().setBackgroundDrawable(new BitmapDrawable(image));
			
			didBuy = true;
			
			DataStoredManager db = AppManager.getInstance().getDB();
			final CheckBox cb = (CheckBox) findViewById(R.id.checkBox);
			cb.setText(db.getTranslation("BUTTON_BUY_FOR_ALL"));
			
			// Buttons
			int btnHeight = Math.round(dialogHeight * 0.15f);
			// For a 400 px dialog: buttons 60 px high and 180 px wide, text 27 px, margins
			// Math.round(13.5f) = 14 px.
			int btnWidth = Math.round(btnHeight * 3);
			int textSize = Math.round(btnHeight * 0.45f);
			
			Button yesBtn = (Button) findViewById(R.id.ButtonLeft);
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(btnWidth, btnHeight);
			int marging = Math.round(textSize * 0.5f);
			buttonLayoutParams.setMargins(marging, marging, marging, marging);
			yesBtn.setLayoutParams(buttonLayoutParams);
			yesBtn.setBackgroundDrawable(new DisposableStateListDrawable(StateListType.PRESSED, "goods_button_default", "goods_button_clicked", true));
			yesBtn.setText(db.getTranslation("BUTTON_BUY"));
			yesBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			yesBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlayerInfoData pid = rpcPlayerInfo.getPlayerInfoData();
					if ((goodsData != null) && (pid != null)) {
						// A checked box sends a null recipient; otherwise the goods go to the
						// player shown in rpcPlayerInfo.
						AppManager.getInstance().getApi().sendGoods(goodsData.id, cb.isChecked() ? null : rpcPlayerInfo.getPlayerInfoData().id);
						rpcPlayerInfo.setVisible(false);
						didBuy = false;
						
						dismiss();
					}
				}
			});

			Button noBtn = (Button) findViewById(R.id.ButtonRight);
			noBtn.setLayoutParams(buttonLayoutParams);
			noBtn.setBackgroundDrawable(new DisposableStateListDrawable(StateListType.PRESSED, "goods_button_default", "goods_button_clicked", true));
			noBtn.setText(db.getTranslation("BUTTON_CANCEL"));
			noBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			noBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					didBuy = false;
					dismiss();
				}
			});
			
			BitmapFactoryBundle bundle = new BitmapFactoryBundle(goodsData.bigImageUrl, this, DownloadMode.SAVE_DB);
			
			// This local is separate from the goodyBitmap field; the field is set only by the
			// dialog's handler, which is what the dismiss listener recycles.
			Bitmap goodyBitmap = UrlBitmapFactory.getInstance().createBitmap(bundle);
			if (goodyBitmap != null) {
				bundle.outBitmap = goodyBitmap;
				
				onGettingBitmap(bundle);
			}
			
			String message = db.getTranslation("GIFT_BUY_POPUP_MESSAGE");
			message = message.replace("{NAME}", goodsData.name);
			message = message.replace("{PRICE}", Integer.toString(goodsData.price));
			// Currency 5 is named as gold, every other currency as diamonds.
			message = message.replace("{CURRENCY}", (goodsData.currency == 5) ? db.getTranslation("CURRENCY_GOLD") : db.getTranslation("CURRENCY_DIAMONDS"));
			
			TextView tv = (TextView) findViewById(R.id.Message);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tv.setText(message);
		}

		public void onBitmapFactoryError(String arg0, BitmapFactoryBundle arg1) {			
		}

		public void onGettingBitmap(BitmapFactoryBundle bundle) {
			// Both the immediate and the downloaded bitmap arrive here and are handed to the
			// dialog's own handler to be applied.
			Message.obtain(myHandler, 0, bundle.outBitmap).sendToTarget();
		}
		
		/**
		 * Field initializers run before the constructor body, so this handler exists when the
		 * constructor calls onGettingBitmap.
		 */
		private MyHandler myHandler = new MyHandler();
		
		private class MyHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				// A bitmap that arrives after the dialog is closed is recycled at once instead of
				// being shown.
				goodyBitmap = (Bitmap) msg.obj;
				if (!isShowing() && (goodyBitmap != null)) {
					goodyBitmap.recycle();
				} else {
					ImageView goody = (ImageView) findViewById(R.id.Goody);
					goody.setBackgroundDrawable(new BitmapDrawable(goodyBitmap));
				}
			}
		}
	}

}
