/*
 * Lets the player choose a profile picture, either from a server-supplied avatar list in a
 * horizontal Gallery or from their Facebook picture, and sends that choice to the server. The
 * avatar list is requested on every resume and arrives through dataObjectReceiver, which fills
 * ImageAdapter. Each thumbnail is then fetched through UrlBitmapFactory, with a stub bitmap cached
 * until the download lands. Callbacks that change views post message codes to MyHandler instead of
 * touching views directly. Tapping a thumbnail or the Facebook button fills the preview and
 * reveals the set button. The ACCOUNT_INFO reply then leads to the main menu in select mode, or
 * closes the screen in update mode.
 */
package com.telletia.dragonships.activitys;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.protocol.ApplicationAPI;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.activities.IApplicationActivity;
import com.telletia.infra.facebook.ActivityRequestListener;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.AvatarData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.InitData;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.DataStoredGenManager;
import com.telletia.infra.utils.MyLog;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ImageSelectionActivity extends ApplicationActivity implements UrlBitmapFactory.UrlBitmapFactoryListener {
	/**
	 * Values read from the INTENT_KEY_SCREEN_MODE extra; select mode ends at the main menu, update
	 * mode just finishes this activity.
	 */
	public static final int MODE_SELECT = 0;
	public static final int MODE_UPDATE = 1;
	public static final String INTENT_KEY_SCREEN_MODE = "SCREEN_MODE";
	/**
	 * Message codes handled by MyHandler; MSG_SET_PLAYER_IMAGE expects a Bitmap in msg.obj and
	 * ignores a null one.
	 */
	protected static final int MSG_SET_LIST = 0;
	protected static final int MSG_RELOAD_LIST = 1;
	protected static final int MSG_SET_FB_IMAGE = 2;
	protected static final int MSG_SET_PLAYER_IMAGE = 3;
	/**
	 * Sentinel for "no thumbnail tapped yet"; being negative, it also fails the lower-bound check
	 * in SendImageOnClick.
	 */
	private static final int NO_SELECTION = Integer.MIN_VALUE;

	/**
	 * Static, so it is shared by all instances and holds whatever the most recent onCreate read.
	 */
	private static int screenMode;

	private Handler mHandler;
	private Gallery gallery;
	private ImageAdapter imageAdapter;
	private ImageView selectedImage;
	/**
	 * Position in imageAdapter.data of the last tapped thumbnail; it is recorded even when that
	 * thumbnail was still a stub and is not reset when the list reloads, so SendImageOnClick
	 * rechecks it against the current size.
	 */
	private int imageSelectedPosition = NO_SELECTION;
	private Button setProfileImageBtn;
	private Button facebookBtn;
	/**
	 * Facebook picture once downloaded; later taps on the Facebook button reuse it instead of
	 * downloading again.
	 */
	private Bitmap fbImage;

	// Scaling
	private int screenWidth;
	/**
	 * Screen size in pixels from BmpResourceManager, filled in by renderScaling; every render
	 * method scales from these.
	 */
	private int screenHeight;
	private Bitmap imageBg;
	private Bitmap galleryBgBitmap;
	/**
	 * Inner panel size set in renderSecondBg; the gallery, preview and buttons size themselves
	 * from it.
	 */
	private int secBgWidth;
	private int secBgHeight;
	/**
	 * Height of the gallery strip, with a 25 px floor; thumbnails are 80% and arrow buttons 60% of
	 * it.
	 */
	private int galleryHeight;
	/**
	 * Holds the drawables built in renderArrows and renderFacebookLayout so dispose can release
	 * them.
	 */
	private ArrayList<DisposableStateListDrawable> garbage;

	/**
	 * True while the preview shows the Facebook picture; decides which request SendImageOnClick
	 * sends and whether the ACCOUNT_INFO reply saves Facebook login details.
	 */
	private boolean isFBimage;
	/**
	 * Set during a Facebook picture download so that stopLoading keeps the loading indicator up
	 * until onGettingBitmap clears it.
	 */
	private boolean downloadingFbImage;

	public ImageSelectionActivity() {
		// Init scaling
		garbage = new ArrayList<DisposableStateListDrawable>();
		screenWidth = 0;
		screenHeight = 0;
		secBgWidth = 0;
		secBgHeight = 0;

		// Init data
		isFBimage = false;
		downloadingFbImage = false;
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.set_profile_image);
	}

	@Override
	protected void initLayout() {
		// set Background
		ImageView imageBG = (ImageView) this.findViewById(R.id.MainBg);
		imageBG.setImageBitmap(AppManager.getInstance().getBackgroundBitmap());

		DataStoredManager db = AppManager.getInstance().getDB();
		String text = db.getTranslation("SELECT_PROFILE_IMAGE");
		((TextView) findViewById(com.facebook.android.R.id.Title)).setText(text);

		gallery = (Gallery) findViewById(R.id.GalleryImages);

		imageAdapter = new ImageAdapter();
		gallery.setAdapter(imageAdapter);
		gallery.setHorizontalFadingEdgeEnabled(true);
		gallery.getSelectedItemPosition();
		// Tapping a thumbnail previews it; moving the gallery selection with the arrow buttons
		// does not change imageSelectedPosition.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				setImage(position);
			}
		});

		text = db.getTranslation("BUTTON_SET_PICUTE");
		Button btn = (Button) findViewById(R.id.SetProfileImageBtn);
		btn.setText(text);
		btn.setOnClickListener(SendImageOnClick);
		// Hidden until a thumbnail or the Facebook picture is in the preview; setImage and
		// MSG_SET_FB_IMAGE reveal it through setProfileImageBtn, which is this same view.
		btn.setVisibility(View.GONE);

		// The second button skips in select mode and goes back in update mode; both labels run
		// moveToNextScreen.
		if (screenMode == MODE_SELECT) {
			text = db.getTranslation("BUTTON_SKIP_PICUTE");
		}
		else {
			text = db.getTranslation("BUTTON_BACK");
		}
		btn = (Button) findViewById(R.id.SkipSetImageBtn);
		btn.setText(text);
		btn.setOnClickListener(skipImage);

		// Set profile image
		selectedImage = (ImageView) findViewById(R.id.MyImageBg);
		selectedImage.setImageBitmap(db.getAccountImage(null));
		setProfileImageBtn = (Button) findViewById(R.id.SetProfileImageBtn);
		facebookBtn = (Button) findViewById(R.id.BtnFacebook);
		GameSettingsGenData gsd = db.getGameSettingsData();
		// With Facebook off in game settings the button is INVISIBLE rather than GONE, so it keeps
		// its space and the preview placed BELOW it keeps its position.
		if (gsd.facebookActive == false) {
			facebookBtn.setVisibility(View.INVISIBLE);
		}
		else {
			text = db.getTranslation("USE_FACEBOOK_IMAGE");

			facebookBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Three paths. An already downloaded picture is reused. Valid stored login
					// details with method 1 (the value this class saves with the Facebook uid)
					// lead to a direct download by that uid. Otherwise the app connects to
					// Facebook first, and FbImageRequestListener downloads once the connection
					// completes.
					if (fbImage != null) {
						mHandler.sendEmptyMessage(MSG_SET_FB_IMAGE);
					}
					else if (db.getLoginDetailes().getLoginMethod() == 1 && db.getLoginDetailes().getDetailesStatus() == DataStoredGenManager.LoginDetailesStatus.EXIST_VALID) {
						downloadFbImage(db.getLoginDetailes().getLoginFbUid());
					}
					else {
						ApplicationAPI api = AppManager.getInstance().getApi();
						api.fbConnect(mActivity, new FbImageRequestListener(mActivity), false);
					}
				}
			});
		}

		// Runs after the views above are looked up, because the render methods size gallery,
		// selectedImage and facebookBtn through these fields.
		renderScaling();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read screen mode
		int mode = getIntent().getIntExtra(INTENT_KEY_SCREEN_MODE, 0);
		if (mode == MODE_UPDATE) {
			screenMode = MODE_UPDATE;
		}
		else {
			screenMode = MODE_SELECT;
		}

		// A no-argument Handler binds to the looper of the thread running onCreate, so messages
		// sent from download or network callbacks are handled there.
		mHandler = new MyHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is re-requested on each resume; clearData empties the gallery until the reply
		// arrives.
		reloadList();
	}

	@Override
	public void dispose() {
		// Cached thumbnails are recycled except the stub and the default avatar, which come from
		// AppManager rather than from this adapter's downloads.
		Enumeration<Bitmap> bitmaps = imageAdapter.avatarHttpRequest.elements();
		while (bitmaps.hasMoreElements()) {
			Bitmap bitmap = bitmaps.nextElement();
			if (bitmap != imageAdapter.stubImage && bitmap != AppManager.getInstance().getDefaultAvatar()) {
				bitmap.recycle();
			}
		}
		imageAdapter.avatarHttpRequest.clear();
		imageAdapter.data.clear();
		for (DisposableStateListDrawable element : garbage) {
			if (element != null) {
				element.dispose();
			}
		}
		if (imageBg != null) {
			imageBg.recycle();
			imageBg = null;
		}
		if (galleryBgBitmap != null) {
			galleryBgBitmap.recycle();
			galleryBgBitmap = null;
		}

		super.dispose();
	}

	private void reloadList() {
		clearData();
		// Get avatars
		ApplicationAPI api = AppManager.getInstance().getApi();
		// Requests the "Avatars" list; the LIST_AVATARS branch of dataObjectReceiver fills the
		// adapter from the reply.
		api.getList("Avatars", -1, -1, -1, true, true);
	}

	private void setImage(int position) {
		imageSelectedPosition = position;
		AvatarData avatarData = imageAdapter.data.get(position);
		if (avatarData != null) {
			// Only a real downloaded bitmap is previewed; while the cache holds the stub or
			// nothing, the tap records the position but leaves the preview and button unchanged.
			Bitmap image = imageAdapter.avatarHttpRequest.get(avatarData.imageUrl);
			if (image != null && image != imageAdapter.stubImage) {
				try {
					// Choosing an avatar drops any earlier Facebook choice, so the set button then
					// sends the avatar id.
					isFBimage = false;
					setProfileImageBtn.setVisibility(View.VISIBLE);
					selectedImage.setImageBitmap(image);
				}
				catch (Exception exc) {
					MyLog.printException(this, exc);
				}
			}
		}
	}

	private View.OnClickListener SendImageOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			DataStoredManager db = AppManager.getInstance().getDB();
			// A Facebook choice sends the current token; if the API has none, the tap does
			// nothing.
			if (isFBimage) {
				// set the Fb picture
				MyLog.printLog(this, "set the FB image");
				ApplicationAPI api = AppManager.getInstance().getApi();
				String token = api.getFacebookToken();
				if (token != null) {
					api.setPlayerFBAvatar(token);
				}
			}
			else {
				MyLog.printLog(this, "set the Avatar image");
				// For example, with 10 avatars positions 0 to 9 pass; NO_SELECTION, or a position
				// left from a longer earlier list, shows the ERROR_SET_IMAGE popup instead.
				if (imageSelectedPosition == NO_SELECTION || imageSelectedPosition < 0 || imageSelectedPosition >= imageAdapter.data.size()) {
					String text = db.getTranslation("ERROR_SET_IMAGE");
					showPopUp(null, null, text);
				}
				else {
					AvatarData avatar = imageAdapter.data.get(imageSelectedPosition);
					// Leaving the screen happens later, in the ACCOUNT_INFO branch of
					// dataObjectReceiver, not here.
					AppManager.getInstance().getApi().setPlayerAvatar(avatar.id);
				}
			}
		}
	};

	private View.OnClickListener skipImage = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			moveToNextScreen();
		}

	};

	private void moveToNextScreen() {
		// Select mode continues to the main menu; update mode simply closes this activity.
		if (screenMode == MODE_SELECT) {
			AppManager.getInstance().moveToMainMenu(this, this, false, null);
		}
		else {
			finish();
		}
	}

	/**
	 * Receives the result of api.fbConnect; on completion it records the login time and downloads
	 * the picture for the uid the API now holds.
	 */
	public class FbImageRequestListener extends ActivityRequestListener {

		public FbImageRequestListener(IApplicationActivity activity) {
			super(activity, false);
		}

		@Override
		public void onComplete(String response, Object state) {
			MyLog.printLog(this, "response=" + response);
			DataStoredManager db = AppManager.getInstance().getDB();
			db.updateLastFBLogin();
			downloadFbImage(AppManager.getInstance().getApi().getFbUid());
		}

		@Override
		protected void actionFB() {

		}
	}

	private void downloadFbImage(String uid) {
		// Set before startLoading so that any stopLoading call elsewhere leaves the indicator up
		// until onGettingBitmap runs.
		downloadingFbImage = true;

		startLoading("Loading image");
		// Builds the Facebook Graph picture address for the uid; the download is asynchronous and
		// ends in this activity's onGettingBitmap.
		String userUrl = "http://graph.facebook.com/" + uid + "/picture?type=normal";
		MyLog.printLog(this, "downloadFbImage", "userUrl=", userUrl);

		// DownloadMode.NONE here, whereas avatar thumbnails are fetched with SAVE_DB.
		UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(userUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE);
		UrlBitmapFactory.getInstance().createBitmap(message);
	}

	@Override
	public boolean dataObjectReceiver(DataObject obj) {
		// Each handled case returns true so the object is not passed on; unhandled types fall
		// through to the superclass.
		boolean objectUsed = true; // not pass to super
		DataStoredManager db = null;

		EnumWrapperGen wrapper = obj.getEWrapper();
		// Only a wrapper of type 0 is cast to DataTypes; any other object goes straight to super.
		if (wrapper.getType() == 0) {
			EnumWrapperGen.DataTypes genType = (EnumWrapperGen.DataTypes) wrapper.getEnum();
			switch (genType) {
				case INIT:
					InitData initData = (InitData) obj;
					// Any loginCode other than 1 triggers a reload of the avatar list through
					// MyHandler.
					if (initData.loginCode != 1) {
						mHandler.sendEmptyMessage(MSG_RELOAD_LIST);
					}
					return objectUsed;
				case LIST_AVATARS:
					DataObjectList objList = (DataObjectList) obj;
					// Replaces the adapter contents with the received avatars and posts a redraw.
					AvatarData[] objs = (AvatarData[]) objList.getList();
					setAvatarsImages(objs);
					return objectUsed;
				case ACCOUNT_INFO:
					db = AppManager.getInstance().getDB();
					final AccountInfoData accountInfo = (AccountInfoData) obj;
					// After a Facebook avatar was set, stores login details with method 1, the
					// Facebook uid and the returned account id, then clears the flag.
					if (isFBimage) {
						db.saveLoginDetails(null, null, 1, AppManager.getInstance().getApi().getFbUid(), accountInfo.accountId);
						isFBimage = false;
					}

					// Check if we have image now

					Bitmap accountBitmap = db.getAccountImage(null);
					// If the account image is not stored yet, stops receiving further objects,
					// shows loading, and waits on a background thread.
					if (accountBitmap == null) {

						AppManager.getInstance().getApi().unSubscribeListener(this);
						startLoading(null);

						// Wait up to 5 seconds for the account image before moving on
						new Thread(new Runnable() {

							@Override
							public void run() {
								DataStoredManager db = null;
								// Checks every 200 ms for at most 5000 ms, about 25 checks, and
								// moves on whether or not the image appeared.
								long stopTime = System.currentTimeMillis() + 5000;
								while (System.currentTimeMillis() < stopTime) {
									db = AppManager.getInstance().getDB();
									if (db.getAccountImage(null) != null) {
										break;
									}
									try {
										Thread.sleep(200);
									}
									catch (InterruptedException e) {
										MyLog.printException(this, e);
									}
								}
								stopLoading();
								moveToNextScreen();
							}
						}).start();
					}
					else {

						// The image is already present, so the screen moves on at once.
						moveToNextScreen();
					}

					return objectUsed;
				default:
					break;
			}
		}
		objectUsed = super.dataObjectReceiver(obj);
		return objectUsed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In select mode Back acts like skip, going on to the main menu and returning false; in
		// update mode Back is left to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (screenMode == MODE_SELECT) {
				this.moveToNextScreen();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setAvatarsImages(AvatarData[] objs) {
		// Clearing first makes a repeated reply replace the list rather than append to it; the
		// bitmap cache is kept, so thumbnails for known URLs reappear without downloading.
		clearData();
		for (int i = 0; i < objs.length; i++) {
			imageAdapter.data.add(objs[i]);
		}
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	/**
	 * Posts MSG_SET_LIST so the gallery redraws on the handler's thread.
	 */
	public void clearData() {
		imageAdapter.data.clear();
		mHandler.sendEmptyMessage(MSG_SET_LIST);
	}

	@Override
	public void stopLoading() {
		// Calls are ignored while a Facebook download runs, so the indicator started in
		// downloadFbImage stays up; onGettingBitmap clears the flag before calling this.
		if (!downloadingFbImage) {
			super.stopLoading();
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SET_LIST:
					imageAdapter.notifyDataSetChanged();
					break;
				case MSG_RELOAD_LIST:
					reloadList();
					break;
				case MSG_SET_FB_IMAGE:
					MyLog.printLog(this, "MSG_SET_FB_IMAGE fbImage=" + fbImage);
					// The Facebook picture becomes the pending choice: isFBimage makes the set
					// button send the token instead of an avatar id.
					if (fbImage != null) {
						isFBimage = true;
						selectedImage.setImageBitmap(fbImage);
						setProfileImageBtn.setVisibility(View.VISIBLE);
						selectedImage.setVisibility(View.VISIBLE);
					}
					break;
				case MSG_SET_PLAYER_IMAGE:
					MyLog.printLog(this, "MSG_SET_PLAYER_IMAGE msg.obj=" + msg.obj);
					if (msg.obj != null) {
						selectedImage.setImageBitmap((Bitmap) msg.obj);
						selectedImage.setVisibility(View.VISIBLE);
					}
					break;
			}
		}
	}

	/**
	 * Backs the gallery with the avatar list and a bitmap cache keyed by URL, and also listens for
	 * the thumbnail downloads.
	 */
	private class ImageAdapter extends BaseAdapter implements UrlBitmapFactory.UrlBitmapFactoryListener {
		private ArrayList<AvatarData> data = new ArrayList<AvatarData>();
		/**
		 * Maps image URL to either the downloaded bitmap or stubImage; while an entry is non-null,
		 * getView does not request that URL again.
		 */
		private Hashtable<String, Bitmap> avatarHttpRequest = new Hashtable<String, Bitmap>();
		private Bitmap stubImage = AppManager.getInstance().getDefaultAvatar();

		public ImageAdapter() {

		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the AvatarData; code here reads data
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = null;

			// Positions beyond the list get an empty ImageView.
			if (data != null && position < data.size()) {
				if (convertView == null) {
					i = new ImageView(mActivity);
					// For example, a galleryHeight of 120 gives 96 x 96 px thumbnails, cropped to
					// fill.
					i.setLayoutParams(new Gallery.LayoutParams((int) (galleryHeight * 0.8), (int) (galleryHeight * 0.8)));
					i.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				else {
					i = (ImageView) convertView;
				}
				// Use the cached bitmap, otherwise request it and show the stub meanwhile
				AvatarData avatarData = data.get(position);
				Bitmap image = avatarHttpRequest.get(avatarData.imageUrl);
				if (image == null) {
					UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(avatarData.imageUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
					// A null result from createBitmap is replaced by stubImage before caching, so
					// the thumbnail shows the default avatar until onGettingBitmap stores the real
					// one.
					image = UrlBitmapFactory.getInstance().createBitmap(message);
					if (image == null) {
						image = stubImage;
					}
					avatarHttpRequest.put(avatarData.imageUrl, image);
				}
				i.setImageBitmap(image);
			}
			else {
				i = new ImageView(mActivity);
			}

			return i;
		}

		@Override
		public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle message) {

		}

		@Override
		public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
			// Overwrites the cached stub with the downloaded bitmap and asks for a redraw via
			// MSG_SET_LIST.
			avatarHttpRequest.put(message.getURL(), message.outBitmap);
			mHandler.sendEmptyMessage(MSG_SET_LIST);
		}
	}

	/***************** Renders *******************/
	private void renderScaling() {
		screenHeight = BmpResourceManager.getInstance().getScreenHeight();
		screenWidth = BmpResourceManager.getInstance().getScreenWidth();

		// Order matters: renderSecondBg sets secBgWidth and secBgHeight for renderGallery and
		// renderMyImage, and renderGallery sets galleryHeight for renderArrows.
		renderTitle();
		renderSecondBg();
		renderGallery();
		renderArrows();
		renderMyImage();
		renderBtns();
		renderFacebookLayout();
	}

	private void renderTitle() {
		// Five percent of the screen height in pixels; for example, 480 px gives 24 px text.
		int textSize = (int) (screenHeight * 0.05);
		TextView tv = (TextView) findViewById(com.facebook.android.R.id.Title);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		// Set the title
		DataStoredManager db = AppManager.getInstance().getDB();
		String title = null;
		title = db.getTranslation("FB_OR_AVATAR");

		tv.setText(title);
	}

	private void renderSecondBg() {
		RelativeLayout secBg = (RelativeLayout) findViewById(R.id.BgArea);
		// The panel is 85% of the screen width and full height; for example, 800 x 480 gives 680 x
		// 480 with paddings of 24 top, 9 bottom and 20 on each side.
		secBgWidth = (int) (screenWidth * 0.85);
		secBgHeight = screenHeight;
		int paddingTop = (int) (secBgHeight * 0.05);
		int paddingBottom = (int) (secBgHeight * 0.02);
		int paddingSides = (int) (secBgWidth * 0.03);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(secBgWidth, secBgHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		secBg.setLayoutParams(params);
		secBg.setPadding(paddingSides, paddingTop, paddingSides, paddingBottom);
		Drawable d = BmpResourceManager.getInstance().getResBitmapDrawable("inner_page_bg_box_1", false);
		secBg.setBackgroundDrawable(d);
	}

	private void renderArrows() {
		ImageView iv1 = (ImageView) findViewById(R.id.GalleryLeftArrow);
		ImageView iv2 = (ImageView) findViewById(R.id.GalleryRightArrow);
		FrameLayout fl1 = (FrameLayout) findViewById(R.id.GalleryLeftArrowFrame);
		FrameLayout fl2 = (FrameLayout) findViewById(R.id.GalleryRightArrowFrame);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, galleryHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		fl1.setLayoutParams(params);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, galleryHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fl2.setLayoutParams(params);
		Bitmap b = BmpResourceManager.getInstance().getResBitmap("browse_btn_clicked", false);
		Bitmap b1 = BmpResourceManager.getInstance().getResBitmap("browse_btn_default", false);
		// Mirror the right arrow to get the left one
		Matrix matrix = new Matrix();
		// preScale(-1, 1) mirrors horizontally, turning the right-pointing browse bitmaps into the
		// left arrow's two states.
		matrix.preScale(-1.0f, 1.0f);
		Bitmap flipBitmap1 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		Bitmap flipBitmap2 = Bitmap.createBitmap(b1, 0, 0, b1.getWidth(), b1.getHeight(), matrix, true);
		// Bitmaps are passed normal first, then pressed, as in renderBtns.
		DisposableStateListDrawable disposableStateListDrawable = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, flipBitmap2, flipBitmap1);
		DisposableStateListDrawable disposableStateListDrawable2 = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, b1, b);
		iv1.setImageDrawable(disposableStateListDrawable);
		iv2.setImageDrawable(disposableStateListDrawable2);

		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectItem = gallery.getSelectedItemPosition();
				// Right steps forward unless on the last item, and left stops at 0; with an empty
				// list the selection is INVALID_POSITION (-1), so neither arrow moves.
				if (selectItem < gallery.getCount() - 1) {
					gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
				}
			}
		});
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int selectItem = gallery.getSelectedItemPosition();
				if (selectItem > 0) {
					gallery.setSelection(gallery.getSelectedItemPosition() - 1, true);
				}
			}
		});

		// For example, a galleryHeight of 120 gives 72 px tall arrows, with the width kept to the
		// bitmap's aspect ratio.
		int btnHeight = (int) (galleryHeight * 0.6);
		int btnWidth = AppGenUtils.getSizeWithAspectRatio(true, flipBitmap2, btnHeight);
		FrameLayout.LayoutParams layPar = new FrameLayout.LayoutParams(btnWidth, btnHeight);
		layPar.gravity = Gravity.CENTER;
		iv1.setLayoutParams(layPar);
		layPar = new FrameLayout.LayoutParams(btnWidth, btnHeight);
		layPar.gravity = Gravity.CENTER;
		iv2.setLayoutParams(layPar);
		garbage.add(disposableStateListDrawable2);
		garbage.add(disposableStateListDrawable);
	}

	private void renderGallery() {
		// A quarter of the panel height with a 25 px floor; 480 gives 120, spacing 18, and side
		// margins of 2% of screen width (16 on an 800 px screen).
		galleryHeight = (int) (secBgHeight * 0.25);
		if (galleryHeight < 25) {
			galleryHeight = 25;
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, galleryHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.GalleryLeftArrowFrame);
		params.addRule(RelativeLayout.LEFT_OF, R.id.GalleryRightArrowFrame);
		params.setMargins((int) (screenWidth * 0.02), 0, (int) (screenWidth * 0.02), 0);
		gallery.setLayoutParams(params);
		gallery.setSpacing((int) (galleryHeight * 0.15));
		galleryBgBitmap = BmpResourceManager.getInstance().getResBitmap("select_avatars_bg", false);
		BitmapDrawable background = new BitmapDrawable(galleryBgBitmap);
		gallery.setBackgroundDrawable(background);
	}

	private void renderMyImage() {
		// A square preview at 20% of the panel width, for example 136 px for a 680 px panel,
		// placed below the Facebook button.
		int imageBgSize = (int) (secBgWidth * 0.2);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageBgSize, imageBgSize);
		params.addRule(RelativeLayout.BELOW, R.id.BtnFacebook);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = (int) (secBgHeight * 0.05);
		params.bottomMargin = (int) (secBgHeight * 0.05);
		selectedImage.setLayoutParams(params);
	}

	private void renderBtns() {
		Button btn1 = (Button) findViewById(R.id.SkipSetImageBtn);
		Button btn2 = (Button) findViewById(R.id.SetProfileImageBtn);
		// Ten percent of the panel height with a 20 px floor, and text at 60% of that; 480 gives
		// 48 px buttons with 28 px text, and the width follows the normal bitmap's aspect ratio.
		int btnHeight = (int) (secBgHeight * 0.1);

		if (btnHeight < 20) {
			btnHeight = 20;
		}

		Bitmap b1 = BmpResourceManager.getInstance().getResBitmap("default_btn_small_normal", true);
		Bitmap b2 = BmpResourceManager.getInstance().getResBitmap("default_btn_small_clicked", true);

		DisposableStateListDrawable background1 = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, b1, b2);
		DisposableStateListDrawable background2 = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, b1, b2);

		btn1.setBackgroundDrawable(background1);
		btn2.setBackgroundDrawable(background2);

		int btnWidth = AppGenUtils.getSizeWithAspectRatio(true, b1, btnHeight);
		int textSize = (int) (btnHeight * 0.6);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
		btn1.setLayoutParams(params);
		btn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		params = new LinearLayout.LayoutParams(btnWidth, btnHeight);
		// A gap of 5% of screen width separates the skip and set buttons.
		params.leftMargin = (int) (screenWidth * 0.05);
		btn2.setLayoutParams(params);
		btn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	private void renderFacebookLayout() {
		// Sized from the screen height rather than the panel height, with the same 10% and 20 px
		// floor.
		int btnHeight = (int) (screenHeight * 0.1);
		if (btnHeight < 20) {
			btnHeight = 20;
		}
		Bitmap b1 = BmpResourceManager.getInstance().getResBitmap("btn_f_connect_big", false);
		Bitmap b2 = BmpResourceManager.getInstance().getResBitmap("btn_f_connect_pressed_big", false);

		DisposableStateListDrawable state = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, b1, b2);
		facebookBtn.setBackgroundDrawable(state);
		int width = AppGenUtils.getSizeWithAspectRatio(true, b1, btnHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, btnHeight);
		params.addRule(RelativeLayout.BELOW, com.facebook.android.R.id.Title);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.topMargin = (int) (screenHeight * 0.02);
		facebookBtn.setLayoutParams(params);
		garbage.add(state);
	}

	@Override
	public void onBitmapFactoryError(String error, UrlBitmapFactory.BitmapFactoryBundle message) {

	}

	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
		// The Facebook download result; a null bitmap leaves the preview alone but still ends the
		// loading state.
		fbImage = message.outBitmap;
		if (fbImage != null) {
			mHandler.sendEmptyMessage(MSG_SET_FB_IMAGE);
		}
		// Cleared before stopLoading, since the override ignores the call while the flag is set.
		downloadingFbImage = false;
		stopLoading();
	}
}
