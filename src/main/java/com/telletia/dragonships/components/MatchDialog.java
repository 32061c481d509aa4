/*
 * Shows a popup for the match-search flow whose layout depends on the numeric type of the
 * MatchPopUpData passed to setType. The layouts are a rotating radar while searching, an opponent
 * picture with a countdown and two buttons once a match is found, a spinner while waiting, or a
 * titled bold message. The constructor looks up the views and sizes them from the screen, and
 * setType can then be called again and again to switch the same dialog between states. Button
 * clicks run the actions stored in the data's buttons. Closing paths notify listeners added
 * through the IEventDispatcher methods with a FINISHED UiEvent, and the bitmaps loaded for the
 * layout are recycled in onStop.
 */
package com.telletia.dragonships.components;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.protocol.ApplicationAPI;
import com.telletia.dragonships.utils.AppUtils;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.activities.AppGenActivity;
import com.telletia.infra.events.EventDispatcher;
import com.telletia.infra.events.EventListener;
import com.telletia.infra.events.IEventDispatcher;
import com.telletia.infra.events.IEventListener;
import com.telletia.infra.events.uievents.UiEvent;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.utils.UrlBitmapFactory;
import com.facebook.android.R;

import java.util.ArrayList;

/**
 * Acts as its own event source: the dispatcher is built with this dialog as owner, and the
 * IEventDispatcher methods below only forward to it.
 */
public class MatchDialog extends BasicDialog implements
		UrlBitmapFactory.UrlBitmapFactoryListener, IEventDispatcher {

	/**
	 * Sends the FINISHED UiEvent when the dialog closes itself, either from onAction or from a
	 * negative click outside type 11.
	 */
	private EventDispatcher dispatcher = new EventDispatcher(this);
	private MatchPopUpData data;
	private Button posButton, negButton;
	private TextView message, title;
	private CountDownTimerText timer;
	private ProgressBar progressBar;
	private ImageView dialogImage, radarImage;
	/**
	 * Collects the bitmaps decoded in setLayout (popup background, searching background and radar)
	 * so onStop can recycle them together; the opponent image is never added here.
	 */
	private ArrayList<Bitmap> garbage = new ArrayList<Bitmap>();
	private RelativeLayout root;
	private Bitmap searchingBg;
	private Bitmap searchingRadar;
	private Bitmap imageBitmap;
	/**
	 * Computed once in setLayout from the screen size; every margin, text size and image size
	 * below is a fraction of these.
	 */
	private int dialogWidth, dialogHeight;
	private RelativeLayout.LayoutParams opponentImageParams, searchingImageParams;
	private String id = "MathchChaalange";
	private AppGenActivity apliApplicationActivity;

	public MatchDialog(AppGenActivity apliApplicationActivity) {
		super(apliApplicationActivity, R.style.CustomDialog);
		this.apliApplicationActivity = apliApplicationActivity;
		// initVars must run before setLayout, because setLayout sizes and wires the views that
		// initVars looks up.
		onCreate();
	}

	private void onCreate() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(com.telletia.infra.R.layout.find_opponent_layout);
		initVars();
		setLayout();
	}

	@Override
	public MatchPopUpData getData() {
		return this.data;
	}

	public void setType(MatchPopUpData matchPopUpDataOrg) {
		// Kept so that type 15 can tell whether the dialog was still searching when the match
		// arrived.
		MatchPopUpData oldData = data;
		this.data = matchPopUpDataOrg;
		if (data != null) {
			// Types 12, 14 and 17 share the spinner layout. Types not listed only replace data and
			// leave the views as they were, and null data leads to nothing but the redraw.
			switch (data.type) {

			case 10:
				searchMode();
				break;

			case 11:
				foundMode();
				break;
			case 12:
				waitingMode();
				break;

			case 14:
				waitingMode();
				break;

			case 13:
				nextOpponentMode();
				break;

			case 15:
				// A match was found while still searching: leave the searching table first
				if (oldData != null) {
					if (oldData.type == 10) {
						AppManager.getInstance().getApi()
								.leaveTable(oldData.popupTableId);
					}
				}
				foundMode();
				break;

			case 17:
				waitingMode();
				break;

			default:
				break;
			}
		}

		// Forces a redraw after the chosen mode has changed texts and visibilities.
		root.invalidate();
	}

	private void setLayout() {
		BmpResourceManager bmpResourceManager = BmpResourceManager
				.getInstance();
		int bgHeight, bgWidth;
		bgHeight = bmpResourceManager.getScreenHeight();
		bgWidth = bmpResourceManager.getScreenWidth();

		// Calculate new window size
		dialogHeight = (int) (bgHeight * 0.5);
		dialogWidth = (int) (bgWidth * 0.6);
		// For a 1280x720 screen the window is 768x360, and the later sizes follow from that: text
		// 36 px, title margin 21, message margin 36, images 144 px tall.
		getWindow().setLayout(dialogWidth, dialogHeight);

		root = (RelativeLayout) findViewById(R.id.MainLayout);
		Bitmap bmp = bmpResourceManager.getResBitmap("find_match_popup_bg",
				false);
		root.setBackgroundDrawable(new BitmapDrawable(bmp));
		int padding = (int) (bgWidth * 0.02);
		// Horizontal padding is 2% of the screen width, for example 25 px on a 1280-wide screen.
		root.setPadding(padding, 0, padding, 0);
		garbage.add(bmp);

		// All popups
		int textSize = (int) (dialogHeight * 0.1);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
		params.topMargin = (int) (dialogHeight * 0.06);

		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		params = (ViewGroup.MarginLayoutParams) message.getLayoutParams();
		params.topMargin = (int) (dialogHeight * 0.1);

		// Opponent image
		int imageHeight = (int) (dialogHeight * 0.4);
		// Square box for the opponent picture, centred under the message.
		opponentImageParams = new RelativeLayout.LayoutParams(imageHeight,
				imageHeight);
		opponentImageParams.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.Message);
		opponentImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Searching matches popup
		searchingBg = bmpResourceManager
				.getResBitmap("searching_bg", false);
		garbage.add(searchingBg);
		searchingRadar = bmpResourceManager.getResBitmap(
				"searching_radar", false);
		garbage.add(searchingRadar);

		imageHeight = (int) (dialogHeight * 0.4);
		// The searching image keeps the bitmap's aspect ratio at the same height. The radar reuses
		// these params so both images overlap exactly, and startRadar takes its pivot from the
		// same box.
		int imageWidth = AppUtils.getSizeWithAspectRatio(true, searchingBg,
				imageHeight);
		searchingImageParams = new RelativeLayout.LayoutParams(imageWidth,
				imageHeight);
		searchingImageParams.addRule(RelativeLayout.BELOW, com.telletia.infra.R.id.Message);
		searchingImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Text is at least 8 px; with a 144 px image height it is 23 px.
		timer.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				Math.max(8, (int) (imageHeight * 0.16)));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				(int) (dialogHeight * 0.15), (int) (dialogHeight * 0.15));
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params2);

		// Buttons
		int buttonHeight = (int) (dialogHeight * 0.15);
		// Buttons are 2.5 times as wide as they are tall, so a 360 px dialog gives 135x54 px
		// buttons with 27 px text.
		int buttonWidth = (int) (buttonHeight * 2.5);
		params = (ViewGroup.MarginLayoutParams) findViewById(com.telletia.infra.R.id.ButtonsLayout)
				.getLayoutParams();
		params.bottomMargin = (int) (bgHeight * 0.03);
		LinearLayout.LayoutParams posParams = new LinearLayout.LayoutParams(
				buttonWidth, buttonHeight);
		posParams.rightMargin = (int) (bgWidth * 0.03);
		posButton.setLayoutParams(posParams);
		posButton.setBackgroundDrawable(new DisposableStateListDrawable(
				DisposableStateListDrawable.StateListType.PRESSED, "goods_button_default",
				"goods_button_clicked", true));
		posButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (buttonHeight * 0.5));
		posButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the positive action of the current data before the type-11 swap below
				// replaces data.
				activate(data.getPositiveButton());
				if (data.type == 11) {
					// Wait for the opponent's confirmation, allowing to cancel
					DataStoredManager db = AppManager.getInstance().getDB();
					ButtonData buttonData = new ButtonData(
							ButtonData.MyButtonAction.LeaveTable, 100,
							db.getTranslation("BUTTON_CANCEL"));
					buttonData.param1 = String.valueOf(data.popupTableId);
					// The replacement has end time -1 and type 17, which leads to waitingMode, so
					// no countdown runs. Its only button is a cancel that leaves this table.
					MatchPopUpData neqPopUpData = new MatchPopUpData(-1L, data.popupTableId);
					neqPopUpData.message = db
							.getTranslation("WAITING_CONFIRMATION");
					neqPopUpData.setButtons(null, buttonData);
					neqPopUpData.type = 17;
					setType(neqPopUpData);
				}
				// Reads data after any swap above. After a type-11 click it is the new object,
				// whose doubleMode is false, so the dialog stays open in the waiting state.
				if (data.doubleMode) {
					dismiss();
				}
			}
		});

		negButton.setLayoutParams(new LinearLayout.LayoutParams(buttonWidth,
				buttonHeight));
		negButton.setBackgroundDrawable(new DisposableStateListDrawable(
				DisposableStateListDrawable.StateListType.PRESSED, "goods_button_default",
				"goods_button_clicked", true));
		negButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (buttonHeight * 0.5));
		negButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activate(data.getNegativeButton());
				// In type 11 a negative click only runs its action and leaves the dialog open.
				// Every other type marks the data dismissed, closes the dialog and notifies
				// listeners.
				if (data.type != 11) {
					data.dismissed = true;
					dismiss();
					dispatcher.dispatchEvent(new UiEvent(
							UiEvent.MicroEvents.FINISHED));
				}
			}
		});
	}

	/**
	 * Resolves the button's Action against the owning activity; a null button or a null action
	 * does nothing.
	 */
	void activate(ButtonGenData gamePlay) {
		if (gamePlay != null) {
			Action action = gamePlay.getAction(apliApplicationActivity);
			if (action != null) {
				action.activate();
			}
		}
	}

	/**
	 * Type 10 layout: the message and a negative button, with the radar image and no timer.
	 */
	private void searchMode() {
		title.setText(data.title);
		title.setVisibility(View.GONE);
		message.setText(data.message);
		message.setTypeface(Typeface.DEFAULT);
		message.setVisibility(View.VISIBLE);
		negButton.setVisibility(View.VISIBLE);
		negButton.setText(data.getNegativeButton() != null ? data
				.getNegativeButton().text : null);

		posButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		setImageVisibility(View.VISIBLE);
		setTimerVisibility(View.GONE);
	}

	/**
	 * Like searchMode, but also shows the positive button and starts the countdown to
	 * popupEndTimerTime.
	 */
	private void foundMode() {
		title.setText(data.title);
		title.setVisibility(View.GONE);
		message.setText(data.message);
		message.setTypeface(Typeface.DEFAULT);
		message.setVisibility(View.VISIBLE);
		negButton.setVisibility(View.VISIBLE);
		negButton.setText(data.getNegativeButton() != null ? data
				.getNegativeButton().text : null);

		posButton.setVisibility(View.VISIBLE);
		posButton.setText(data.getPositiveButton() != null ? data
				.getPositiveButton().text : null);
		progressBar.setVisibility(View.GONE);
		setImageVisibility(View.VISIBLE);
		setTimerVisibility(View.VISIBLE);
	}

	private void waitingMode() {
		// A null title or message keeps the previous text, so switching to a state built without a
		// title, such as the one from a positive click, does not blank it.
		if(data.title != null) {
			title.setText(data.title);
		}
		title.setVisibility(View.GONE);
		if(data.message != null) {
			message.setText(data.message);
		}
		message.setTypeface(Typeface.DEFAULT);
		message.setVisibility(View.VISIBLE);
		if (data.getNegativeButton() != null) {
			negButton.setVisibility(View.VISIBLE);
			negButton.setText(data.getNegativeButton().text);
		} else {
			negButton.setVisibility(View.GONE);
		}

		posButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		setImageVisibility(View.GONE);
		setTimerVisibility(View.GONE);
	}

	/**
	 * The only mode that shows the title, with the message in bold. Each button appears only when
	 * it has both data and text.
	 */
	private void nextOpponentMode() {
		title.setText(data.title);
		title.setVisibility(View.VISIBLE);
		message.setText(data.message);
		message.setTypeface(Typeface.DEFAULT_BOLD);
		message.setVisibility(View.VISIBLE);
		if (data.getNegativeButton() != null
				&& data.getNegativeButton().text != null) {
			negButton.setVisibility(View.VISIBLE);
			negButton.setText(data.getNegativeButton().text);
		} else {
			negButton.setVisibility(View.GONE);
		}
		if (data.getPositiveButton() != null
				&& data.getPositiveButton().text != null) {
			posButton.setVisibility(View.VISIBLE);
			posButton.setText(data.getPositiveButton().text);
		} else {
			posButton.setVisibility(View.GONE);
		}
		progressBar.setVisibility(View.GONE);
		setImageVisibility(View.GONE);
		setTimerVisibility(View.GONE);
	}

	private void initVars() {
		dialogImage = (ImageView) findViewById(com.telletia.infra.R.id.DialogImage);
		radarImage = (ImageView) findViewById(com.telletia.infra.R.id.RadarImage);
		timer = (CountDownTimerText) findViewById(com.telletia.infra.R.id.Timer);
		progressBar = (ProgressBar) findViewById(com.telletia.infra.R.id.ProgressBar);
		title = (TextView) findViewById(R.id.Title);
		message = (TextView) findViewById(com.telletia.infra.R.id.Message);
		posButton = (Button) findViewById(com.telletia.infra.R.id.PosButton);
		negButton = (Button) findViewById(com.telletia.infra.R.id.NegButton);
	}

	/**
	 * GONE stops the timer and VISIBLE starts it for the time left; any other value only sets the
	 * visibility.
	 */
	private void setTimerVisibility(int visibilty) {
		timer.setVisibility(visibilty);
		if (visibilty == View.GONE) {
			timer.stopTimer();
		} else if (visibilty == View.VISIBLE) {
			// For example, an end time 30 000 ms from now counts down 30 s in 1 s ticks, while an
			// end time already passed hides the timer instead.
			long time = data.popupEndTimerTime - System.currentTimeMillis();
			if (time > 0) {
				timer.setCountDown(time, 1000L);
				timer.startTimer();
			} else {
				timer.setVisibility(View.GONE);
			}
		}
	}

	private void setImageVisibility(int visibility) {
		dialogImage.setVisibility(visibility);
		// Detaches any previous radar rotation before the new layout is chosen.
		radarImage.setAnimation(null);

		if (visibility == View.VISIBLE) {
			if (data.type == 10) {
				dialogImage.setImageBitmap(searchingBg);
				dialogImage.setLayoutParams(searchingImageParams);
				radarImage.setImageBitmap(searchingRadar);
				radarImage.setVisibility(View.VISIBLE);
				radarImage.setLayoutParams(searchingImageParams);
				startRadar(radarImage);
			} else {
				radarImage.setVisibility(View.INVISIBLE);
				dialogImage.setLayoutParams(opponentImageParams);
				// Other types show the opponent picture from imageUrl, requested with
				// DownloadMode.NONE; a null result falls back to the default avatar.
				UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(
						data.imageUrl, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.NONE);
				imageBitmap = UrlBitmapFactory.getInstance().createBitmap(
						message);

				if (imageBitmap != null) {
					message.outBitmap = imageBitmap;
				} else {
					message.outBitmap = AppManager.getInstance()
							.getDefaultAvatar();
				}

				// Applies the chosen bitmap through the same listener method the factory is given.
				onGettingBitmap(message);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		root.setVisibility(View.INVISIBLE);
		// The root is hidden before all collected bitmaps are recycled, and then the activity's
		// game-loading flag is cleared.
		for (Bitmap bitmap : garbage) {
			bitmap.recycle();
		}
		garbage = null;
		apliApplicationActivity.setGameLoading(false);
	}

	/**
	 * Back-key handler: types 10, 12 and 13 leave the table, type 11 calls confirmMatch with the
	 * flags shown, and other types send nothing. Every type then closes the dialog and fires
	 * FINISHED.
	 */
	private void onAction() {
		ApplicationAPI api = AppManager.getInstance().getApi();
		switch (data.type) {
		case 10:
			api.leaveTable(String.valueOf(data.popupTableId));
			break;

		case 11:
			api.confirmMatch(data.popupTableId, false, true);
			break;

		case 12:
			api.leaveTable(String.valueOf(data.popupTableId));
			break;

		case 13:
			api.leaveTable(String.valueOf(data.popupTableId));
			break;

		default:
			break;
		}
		data.dismissed = true;
		dismiss();
		dispatcher.dispatchEvent(new UiEvent(UiEvent.MicroEvents.FINISHED));
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
        	onAction();
        }
        // The key event still reaches the base dialog after onAction.
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
		imageBitmap = message.outBitmap;
		// Posting to the view's queue runs the image update on the UI thread, so this method can
		// be called from any thread.
		dialogImage.post(new Runnable() {
			@Override
			public void run() {
				dialogImage.setImageBitmap(imageBitmap);
			}
		});
	}

	@Override
	public void onBitmapFactoryError(String errorMsg, UrlBitmapFactory.BitmapFactoryBundle message) {
	}

	@Override
	public void addEventListener(Enum<?> type, IEventListener listener) {
		dispatcher.addEventListener(type, listener);
	}

	@Override
	public void dispatchEvent(EventListener event) {
		dispatcher.dispatchEvent(event);
	}

	@Override
	public void removeAllListeners() {
		dispatcher.removeAllListeners();
	}

	@Override
	public boolean removeEventListener(Enum<?> type, IEventListener listener) {
		return dispatcher.removeEventListener(type, listener);
	}

	@Override
	public String getIdentity() {
		return this.id;
	}

	@Override
	public void setIdentity(String id) {
		this.id = id;
	}

	private void startRadar(View view) {
		// Pivots at the centre of the shared searching box and turns once every 5 s, linearly and
		// endlessly, until setImageVisibility detaches it.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				searchingImageParams.width * 0.5f,
				searchingImageParams.height * 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(5000);
		anim.setFillAfter(true);
		view.startAnimation(anim);
	}

	/**
	 * Reads data.type, so setType must have been called with non-null data first.
	 */
	@Override
	public int getType() {
		return data.type;
	}
}
