/*
 * A grid view that shows either the available payment methods in two columns or the purchase
 * options of one method in three columns, by swapping between two adapters kept as fields.
 * renderGridView derives all pixel sizes from the hosting activity's screen size and must run
 * before either adapter draws, because it builds the shared method backgrounds and the option item
 * sizes. Scaled drawables are built once and shared by every item view. Option icons come from
 * UrlBitmapFactory: a pending URL is held in httpRequestQueue until the async callback removes it
 * and refreshes the grid. Touch listeners swap pressed and normal backgrounds and, on release,
 * hand the choice to the activity.
 */
package com.telletia.dragonships.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.activitys.PaymentMethodsActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.infra.R;
import com.telletia.infra.protocol.dataobjects.PaymentMethodData;
import com.telletia.infra.protocol.dataobjects.PaymentOptionData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.UrlBitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PaymentMethodGridView extends GridView {

	/**
	 * Source of availablePaymentMethods, screen size, currency and the two action callbacks; the
	 * constructor casts the context, so this view can only be inflated inside a
	 * PaymentMethodsActivity.
	 */
	PaymentMethodsActivity mActivity;
	public MethodsItemsAdapter methodsItemAdapter;
	public OptionsItemsAdapter optionsItemAdapter;
	/**
	 * 80% of the screen width, set by renderGridView; both scaleGrid methods read it, so until
	 * then they build zero-width layout params.
	 */
	public int gridWidth;

	private Drawable scaledBonusBg;

	private HashMap<String, Drawable> scaledGoldIcons;
	private HashMap<String, Drawable> scaledDiamondsIcons;
	/**
	 * URLs whose icon was requested and has not come back yet; shared by the gold and diamond
	 * caches so a URL is requested only once while pending.
	 */
	private ArrayList<String> httpRequestQueue;
	/**
	 * Index 0 is the normal item background and index 1 the pressed one, both scaled to the method
	 * item size.
	 */
	private Drawable[] bgScaledImageMethods;
	/**
	 * One cached logo per method position; getView indexes it by position.
	 */
	private Drawable[] logoScaledImagesMethods;
	private Drawable bgScaledImageOptions;
	/**
	 * Index 0 normal and index 1 pressed buy button, scaled once and shared by all option items.
	 */
	private Drawable[] btnScaledImageOptions;

	private Drawable scaledBestValue;

	private int textSize;
	private int methodIconHeight;
	private int methodButtonPadding;
	/**
	 * Height of a method item in pixels, 20% of the screen height; also used for the bonus badge
	 * size on the options screen.
	 */
	private int itemHeight;
	/**
	 * Overwritten by every aspect-ratio calculation for method backgrounds and logos, so it only
	 * holds the last computed width.
	 */
	private int itemWidth;

	/**
	 * Tracks which adapter is active; setOptionsAdapterForGrid stores whatever mode it is given.
	 */
	public ScreenActions screenMode;
	
	public enum ScreenActions {
		PAYMENT_METHODS, OPTIONS;
	}

	public PaymentMethodGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (PaymentMethodsActivity) context;
		methodsItemAdapter = new MethodsItemsAdapter(mActivity);
		optionsItemAdapter = new OptionsItemsAdapter(mActivity);
		screenMode = ScreenActions.PAYMENT_METHODS;
		httpRequestQueue = new ArrayList<String>();
	}

	/**
	 * Must be called before setOptionsAdapterForGrid, because the options adapter's getCount
	 * dereferences the stored method data.
	 */
	public void setItemAdapterOptions(PaymentMethodData pmd) {
		optionsItemAdapter.setOptionPmd(pmd);
	}

	/** Setting up the params and adapter for the screen with the payment methods */
	@SuppressWarnings("deprecation")
	public void setMethodAdapterForGrid() {
		screenMode = ScreenActions.PAYMENT_METHODS;
		setNumColumns(2);
		// The length is fixed at the method count seen on the first call, and later calls keep the
		// existing array and its cached logos.
		if (logoScaledImagesMethods == null) {
			logoScaledImagesMethods = new Drawable[mActivity.availablePaymentMethods
					.size()];
		}
		setAdapter(methodsItemAdapter);
		scaleGridForMethods();
	}

	private void scaleGridForMethods() {
		// The width comes from gridWidth, so renderGridView must have run first; the grid is
		// centred in its RelativeLayout parent.
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
				(int) gridWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		setLayoutParams(gridParams);
	}

	private void scaleGridForOptions() {
		RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
				(int) gridWidth, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// On the options screen the grid is anchored below the top back button and centred
		// horizontally instead of centred in the parent.
		gridParams.addRule(RelativeLayout.BELOW, R.id.BackBtnTop);
		gridParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setLayoutParams(gridParams);
	}

	/** Setting up the params and adapter for the screen with the options */
	@SuppressWarnings("deprecation")
	public void setOptionsAdapterForGrid(ScreenActions screenMode) {
		// The parameter shadows the field, hence the explicit this.
		this.screenMode = screenMode;
		setNumColumns(3);
		setAdapter(optionsItemAdapter);
		scaleGridForOptions();
	}

	@SuppressWarnings("deprecation")
	private void scaleBgImages() {
		// Built only once; itemHeight must already be set, which renderGridView does before
		// calling this.
		if (bgScaledImageMethods == null) {
			bgScaledImageMethods = new Drawable[2];
			// The returned value is used as the width paired with itemHeight for both the normal
			// and the pressed background.
			itemWidth = AppGenUtils.getSizeWithAspectRatio(getResources(),
					true, R.drawable.payment_silver_btn, itemHeight);
			bgScaledImageMethods[0] = AppGenUtils.scaleImage(getResources(),
					R.drawable.payment_silver_btn, itemWidth, itemHeight);
			bgScaledImageMethods[1] = AppGenUtils.scaleImage(getResources(),
					R.drawable.payment_silver_btn_clicked, itemWidth,
					itemHeight);
		}
	}

	/**
	 * Recycles the bitmaps behind the cached drawables by casting each to BitmapDrawable; call it
	 * only once the grid is no longer drawn, since Android cannot draw a recycled bitmap.
	 */
	public void dispose() {
		if (bgScaledImageMethods != null) {
			if (bgScaledImageMethods[0] != null)
				((BitmapDrawable) bgScaledImageMethods[0]).getBitmap()
						.recycle();
			if (bgScaledImageMethods[1] != null)
				((BitmapDrawable) bgScaledImageMethods[1]).getBitmap()
						.recycle();
		}

		if (scaledBonusBg != null)
			((BitmapDrawable) scaledBonusBg).getBitmap().recycle();

		if (scaledBestValue != null)
			((BitmapDrawable) scaledBestValue).getBitmap().recycle();

		if (logoScaledImagesMethods != null) {
			for (Drawable d : logoScaledImagesMethods) {
				if (d != null) {
					((BitmapDrawable) d).getBitmap().recycle();
				}
			}
		}

		if (bgScaledImageOptions != null) {
			((BitmapDrawable) bgScaledImageOptions).getBitmap().recycle();
		}
		clearRecycleHashDrawables(scaledDiamondsIcons);
		clearRecycleHashDrawables(scaledGoldIcons);
	}

	/**
	 * Recycles each non-null drawable's bitmap but leaves the entries in the map; a null map is
	 * skipped.
	 */
	private void clearRecycleHashDrawables(HashMap<String, Drawable> hash) {
		if (hash != null) {

			Iterator<Map.Entry<String, Drawable>> it = hash.entrySet()
					.iterator();
			while (it.hasNext()) {
				Drawable d = it.next().getValue();
				if (d != null) {
					((BitmapDrawable) d).getBitmap().recycle();
				}
			}
		}
	}

	/****************************************************************************/

	/*
	 * Payment Methods Functions
	 */

	public void renderGridView() {
		// Example on a 1280x720 screen: gridWidth 1024, itemHeight 144, textSize 28,
		// methodsPadding 21, methodButtonPadding 28, methodIconHeight 22, each truncated by the
		// int cast.
		gridWidth = (int) ((double) mActivity.screenWidth * 0.8);
		itemHeight = (int) ((double) mActivity.screenHeight * 0.2);
		textSize = (int) ((double) itemHeight * 0.20);
		int methodsPadding = (int) ((double) itemHeight * 0.15);
		methodButtonPadding = (int) ((double) itemHeight * 0.2);
		methodIconHeight = (int) ((double) textSize * 0.8);
		
		// Background of this page
		setBackgroundDrawable(BmpResourceManager.getInstance().getResBitmapDrawable("inner_page_bg_buygold_box_4", false)); 
		
		// Runs after itemHeight is set, because the method backgrounds are scaled to that height.
		scaleBgImages();
		scaleGridForMethods();
		// With itemHeight 144 the rows are 21 px apart and the columns 28 px apart.
		setVerticalSpacing((int) ((double) itemHeight * 0.15));
		setHorizontalSpacing((int) ((double) itemHeight * 0.2));
		
		// The options adapter sizes are computed right after, since they depend on gridWidth and
		// itemHeight set above.
		setPadding(methodsPadding, methodsPadding, methodsPadding,
				methodsPadding);

		// options
		optionsItemAdapter.setSizesFields();

	}

	/**
	 * One item per entry in the activity's payment method list; getItem and getItemId both return
	 * the position.
	 */
	public class MethodsItemsAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;

		public MethodsItemsAdapter(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Read live from the activity, so the list must not be null when the grid lays out.
			return mActivity.availablePaymentMethods.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Views are only inflated when no recycled view is given. The logo, text and listener are
		 * set for the current position every time.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderPaymentMethod holder = null;
			// A recycled view without a holder tag is treated like no view and a new one is
			// inflated.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolderPaymentMethod) convertView.getTag();
			} else {
				convertView = mInflater
						.inflate(R.layout.payment_grid_item, null);
				holder = new ViewHolderPaymentMethod();
				holder.btn = (RelativeLayout) convertView
						.findViewById(R.id.MainItemLayout);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.payment_icon);

				holder.text = (TextView) convertView.findViewById(R.id.LogoText);
				convertView.setTag(holder);
			}

				// Layout, background and padding are applied on every call so a recycled view
				// always shows the normal state at itemHeight.
				AbsListView.LayoutParams btnParams = new AbsListView.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight);
				holder.btn.setLayoutParams(btnParams);
				// Needs renderGridView to have built bgScaledImageMethods first.
				holder.btn.setBackgroundDrawable(bgScaledImageMethods[0]);
				holder.btn.setPadding(0, 0, 0, methodButtonPadding);
				// res stays 0 and text stays empty for any code not in the switch, which clears
				// the logo below.
				int res = 0;
				String text = "";
				// The method code picks the logo resource and the translation key for the label.
				switch (mActivity.availablePaymentMethods.get(position).code) {
				case 1:
					res = R.drawable.paypal_logo;
					text = AppManager.getInstance().getDB()
							.getTranslation("PAYPAL_PAY");
					break;
				case 2:
					res = R.drawable.credit_icon;
					text = AppManager.getInstance().getDB()
							.getTranslation("CREDIT_PAY");
					break;
				case 3:
					res = R.drawable.zong_logo;
					text = AppManager.getInstance().getDB()
							.getTranslation("ZONG_PAY");
					break;

				case 4:
					res = R.drawable.google_icon;
					text = AppManager.getInstance().getDB()
							.getTranslation("GOOGLE_IN_APP_PAY");
					break;

				case 7:
					res = R.drawable.bill_to_mobile_logo;
					text = AppManager.getInstance().getDB()
							.getTranslation("ZONG_PAY");
					break;

				}
				// Adding touch listener
				convertView
						.setOnTouchListener(new MyTouchPaymentMethods(
								mActivity.availablePaymentMethods.get(position).code));

				// Each logo is scaled once per position and reused; res 0 clears the image so a
				// recycled view drops its old logo.
				if (res != 0) {
					// Logo size
					if (logoScaledImagesMethods[position] == null) {
						// The logo is scaled to itemHeight, with this width taken from the
						// resource's proportions.
						itemWidth = AppGenUtils.getSizeWithAspectRatio(
								getResources(), true, res, itemHeight);
						logoScaledImagesMethods[position] = AppGenUtils
								.scaleImage(getResources(), res, itemWidth,
										itemHeight);
					}
					holder.logo
							.setImageDrawable(logoScaledImagesMethods[position]);
				} else {
					holder.logo.setImageDrawable(null);
				}

				// The arrow is scaled again on every call: width from textSize, height
				// methodIconHeight, e.g. textSize 28 gives an arrow 22 px high.
				int textIconWidth = AppGenUtils.getSizeWithAspectRatio(
						getResources(), true, R.drawable.payment_arrow,
						textSize);
				Drawable d = AppGenUtils.scaleImage(getResources(),
						R.drawable.payment_arrow, textIconWidth,
						methodIconHeight);
				holder.text.setText(text);
				holder.text.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
				// COMPLEX_UNIT_PX makes textSize an exact pixel size rather than scaled points.
				holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				holder.text.setCompoundDrawablesWithIntrinsicBounds(null, null,
						d, null);
			return convertView;

		}

	}

	/**
	 * Stored as the item view's tag; MyTouchPaymentMethods reads it back to restyle btn.
	 */
	class ViewHolderPaymentMethod {
		RelativeLayout btn;
		ImageView logo;
		TextView text;
	}

	/****************************************************************************/

	/*
	 * Options per Payment method
	 */

	public class OptionsItemsAdapter extends BaseAdapter implements
			UrlBitmapFactory.UrlBitmapFactoryListener {
		private Context context;
		private LayoutInflater mInflater;
		/**
		 * Set by setOptionPmd; every getCount and getView call reads optionsVec from it.
		 */
		private PaymentMethodData pmd;
		private int optionsItemWidth;
		private int optionsItemHeight;
		private int amountTextSize;
		private int logoHeight;
		/**
		 * 0 means not yet measured; the first loaded icon fixes the width for every later gold and
		 * diamond icon.
		 */
		private int logoWidth = 0;
		private int bonusBtnHeight;
		private int bonusTextSize;

		public OptionsItemsAdapter(Context c) {
			context = c;
			mInflater = LayoutInflater.from(context);
		}

		// Item sizes computed once and reused by every getView
		public void setSizesFields() {
			// Example: gridWidth 1024 gives items 307 px wide; if options_bg yields a height of
			// 400, amountTextSize is 52, logoHeight 160, and with itemHeight 144 the bonus badge
			// is 43 px with 25 px text.
			optionsItemWidth = (int) ((double) gridWidth * 0.3);
			optionsItemHeight = AppGenUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.options_bg,optionsItemWidth);
			amountTextSize = (int) ((double) optionsItemHeight * 0.13);
			logoHeight = (int) ((double) optionsItemHeight *0.4);
			bonusBtnHeight = (int) ((double) itemHeight * 0.3);
			bonusTextSize = (int) ((double) bonusBtnHeight * 0.6);
		}

		/**
		 * Does not notify the adapter; setOptionsAdapterForGrid calls setAdapter, which reloads
		 * it.
		 */
		public void setOptionPmd(PaymentMethodData pmd) {
			this.pmd = pmd;
		}

		@Override
		public int getCount() {
			return pmd.optionsVec.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderOptions holder = null;

			// Same reuse rule as the methods adapter: only a tagged view is reused.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolderOptions) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.options_grid_item,
						null);
				holder = new ViewHolderOptions();

				holder.bgLayout = (RelativeLayout) convertView
						.findViewById(R.id.BgLayout);
				holder.bestValue = (ImageView) convertView
						.findViewById(R.id.BestValue);
				holder.currencyLogo = (ImageView) convertView
						.findViewById(R.id.CurrencyLogo);
				holder.currecyText = (TextView) convertView
						.findViewById(R.id.CurrencyText);
				holder.creditsAmount = (TextView) convertView
						.findViewById(R.id.CreditsAmount);
				holder.buyBtn = (Button) convertView.findViewById(R.id.BuyBtn);
				holder.bonusText = (TextView) convertView
						.findViewById(R.id.BonusText);

				convertView.setTag(holder);

			}

			// set the touch listener
			holder.buyBtn.setOnTouchListener(new MyTouchOptionsMethods(position,
					pmd));
			// A new touch listener carrying this position and the current method data replaces the
			// old one each time a view is bound.
			renderOptionsCreditAmount(holder, position);
			renderOptionsCurrencyTextAndIcon(holder, position);
			renderBonusText(holder, position);

			renderOptionsBgLayout(holder, position);
			renderOptionsBuyBtn(holder, position);
			renderOptionsCurrencyTextAndIcon(holder, position);

			return convertView;

		}

		/**
		 * A null bonus clears both text and background so a recycled view does not keep a previous
		 * badge.
		 */
		private void renderBonusText(ViewHolderOptions holder, int position) {
			if (pmd.optionsVec.get(position).bonus != null) {
				if (scaledBonusBg == null) {
					int btnWidth = AppGenUtils.getSizeWithAspectRatio(
							getResources(), true, R.drawable.bonus_bg,
							bonusBtnHeight);
					scaledBonusBg = AppGenUtils.scaleImage(getResources(),
							R.drawable.bonus_bg, btnWidth + 8, bonusBtnHeight);
				}
				holder.bonusText.setText("+" + pmd.optionsVec.get(position).bonus);
				holder.bonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						bonusTextSize);
				holder.bonusText.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
				holder.bonusText.setBackgroundDrawable(scaledBonusBg);

			} else {
				holder.bonusText.setText("");
				holder.bonusText.setBackgroundDrawable(null);
			}
		}

		/**
		 * Null URL, cached URL or pending URL all return the map's value, which is null unless
		 * cached; otherwise the icon is requested, and a bitmap returned at once is resized,
		 * cached and its source recycled.
		 */
		private Drawable getIconGold(int position) {
			Drawable drawable;
			if (scaledGoldIcons == null)
				scaledGoldIcons = new HashMap<String, Drawable>();
			String iconUrl = pmd.optionsVec.get(position).iconUrl;

			if (iconUrl == null
					|| scaledGoldIcons.containsKey(iconUrl)
					|| httpRequestQueue.contains(iconUrl)) {
				drawable = scaledGoldIcons.get(iconUrl);
			} else {
				UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(
						pmd.optionsVec.get(position).iconUrl, this,
						UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
				// The adapter itself is the listener, so a null result is treated as pending and
				// the URL is queued until a callback arrives.
				Bitmap b = UrlBitmapFactory.getInstance().createBitmap(message);
				if (b != null) {
					if (logoWidth == 0) {
						logoWidth = AppGenUtils.getSizeWithAspectRatio(true, b, logoHeight);
					}
					drawable = new BitmapDrawable(BmpResourceManager
							.resizeBitmap(b, logoWidth, logoHeight,
									BmpResourceManager.KeepRatio.NONE));
					scaledGoldIcons.put(iconUrl, drawable);
					b.recycle();
				} else {
					drawable = null;
					httpRequestQueue.add(iconUrl);
				}
			}
			return drawable;
		}

		/**
		 * Same flow as getIconGold with its own cache, sharing httpRequestQueue and logoWidth.
		 */
		private Drawable getIconDiamonds(int position) {
			Drawable drawable;
			if (scaledDiamondsIcons == null)
				scaledDiamondsIcons = new HashMap<String, Drawable>();
			String iconUrl = pmd.optionsVec.get(position).iconUrl;

			if (iconUrl == null
					|| scaledDiamondsIcons.containsKey(iconUrl)
					|| httpRequestQueue.contains(iconUrl)) {
				drawable = scaledDiamondsIcons.get(iconUrl);
			} else {
				UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(
						pmd.optionsVec.get(position).iconUrl, this,
						UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);

				Bitmap b = UrlBitmapFactory.getInstance().createBitmap(message);

				if (b != null) {

					if (logoWidth == 0) {
						logoWidth = AppGenUtils.getSizeWithAspectRatio(true, b, logoHeight);
					}

					drawable = new BitmapDrawable(BmpResourceManager
							.resizeBitmap(b, logoWidth, logoHeight,
									BmpResourceManager.KeepRatio.NONE));
					scaledDiamondsIcons.put(iconUrl, drawable);
					b.recycle();
				} else {
					drawable = null;
					httpRequestQueue.add(iconUrl);
				}
			}
			return drawable;
		}

		private void renderOptionsCurrencyTextAndIcon(ViewHolderOptions holder,
				int position) {
			// Currency 5 uses the gold label and cache, 6 the diamond ones; any other value leaves
			// a recycled view's text and logo untouched.
			if (mActivity.currency == 5) {
				holder.currecyText.setText(AppManager.getInstance().getDB()
						.getTranslation("CURRENCY_GOLD"));
				holder.currencyLogo.setImageDrawable(getIconGold(position));
			} else if (mActivity.currency == 6) {
				holder.currecyText.setText(AppManager.getInstance().getDB()
						.getTranslation("CURRENCY_DIAMONDS"));
				holder.currencyLogo
						.setImageDrawable(getIconDiamonds(position));
			}

			// Negative top margin on the currency text view
			MarginLayoutParams marginParams = (MarginLayoutParams) holder.currecyText
					.getLayoutParams();
			// The existing params are changed in place to pull the text up by 3% of the item
			// height, e.g. -12 px for a 400 px item.
			marginParams.topMargin = -(int) ((double) optionsItemHeight * 0.03);

			// 70% of the amount text size, e.g. 52 gives 36 px.
			holder.currecyText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) ((double) amountTextSize * 0.7));
		}

		/**
		 * Each option cell gets the fixed size from setSizesFields; the background is decoded once
		 * at its natural size and stretched to the cell.
		 */
		private void renderOptionsBgLayout(ViewHolderOptions holder, int position) {
			AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
					optionsItemWidth, optionsItemHeight);
			holder.bgLayout.setLayoutParams(layout);

			if (bgScaledImageOptions == null)
				bgScaledImageOptions = new BitmapDrawable(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.options_bg));
			holder.bgLayout.setBackgroundDrawable(bgScaledImageOptions);
			holder.bgLayout.setPadding(0,
					(int) ((double) optionsItemHeight * 0.02), 0,
					(int) ((double) optionsItemHeight * 0.03));

		}

		private void renderOptionsCreditAmount(ViewHolderOptions holder, int position) {

			// Amounts of 1,000,000 or more use the short number form; smaller ones use the divider
			// format, both prefixed with a plus sign.
			long creditAmount = pmd.optionsVec.get(position).creditsAmount;
			if (creditAmount >= 1000000) {
				holder.creditsAmount.setText("+"
						+ AppGenUtils.getShortNumberString((int) creditAmount));
			} else {
				holder.creditsAmount.setText("+"
						+ AppGenUtils.getNumberDividerFormat(creditAmount));
			}

			holder.creditsAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					amountTextSize);
		}

		private void renderOptionsBuyBtn(ViewHolderOptions holder, int position) {
	        
			// Example: a 307 px item gives a 245 px button, with the height taken from
			// buy_btn_default's proportions and raised to 25 px if smaller.
			int btnWidth = (int) ((double) optionsItemWidth * 0.80);
		
			int btnHeight = AppGenUtils.getSizeWithAspectRatio(getResources(), false, R.drawable.buy_btn_default,btnWidth);
			
			if (btnHeight < 25) // minimum button height
				btnHeight = 25;

			// Both states are scaled once with the first computed size and reused by every option.
			if (btnScaledImageOptions == null) {
				btnScaledImageOptions = new Drawable[2];
				btnScaledImageOptions[0] = AppGenUtils.scaleImage(getResources(),
						R.drawable.buy_btn_default, btnWidth, btnHeight);
				btnScaledImageOptions[1] = AppGenUtils.scaleImage(getResources(),
						R.drawable.buy_btn_clicked, btnWidth, btnHeight);
			}
			RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
					btnWidth, btnHeight);
			btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			holder.buyBtn.setLayoutParams(btnParams);
			// Button text is half the button height in pixels.
			holder.buyBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					(int) ((double) btnHeight * 0.50));

			holder.buyBtn.setBackgroundDrawable(btnScaledImageOptions[0]);
			PaymentOptionData pod = pmd.optionsVec.get(position);

			// Label is the translated buy word, two spaces, the currency symbol and the amount as
			// a Float string, so an amount of 5 shows as 5.0.
			holder.buyBtn.setText(AppManager.getInstance().getDB().getTranslation("BUTTON_BUY")
					+ "  " + pod.currencySymbol + Float.valueOf(pod.amount).toString());

		}

		// Handling internet delayed update
		@Override
		public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
			// post moves the queue change and refresh onto the UI thread, where getView reads the
			// queue.
			final String iconUrl = message.getURL();
			
			PaymentMethodGridView.this.post(new Runnable() {

				public void run() {
					httpRequestQueue.remove(iconUrl);
					// The refresh rebinds every item; with the URL no longer queued, the icon is
					// requested again and cached when it comes back.
					notifyDataSetChanged();
				}
			});

			
		}

		@Override
		public void onBitmapFactoryError(String error,
				UrlBitmapFactory.BitmapFactoryBundle message) {
			final String iconUrl = message.getURL();
			PaymentMethodGridView.this.post(new Runnable() {

				public void run() {
					// On failure the URL only leaves the queue, so the next bind of that item
					// requests it again.
					httpRequestQueue.remove(iconUrl);
				}
			});
		}

	}

	/**
	 * Holds the position and method data captured when the item was bound, which are passed to the
	 * activity on release.
	 */
	private class MyTouchOptionsMethods implements View.OnTouchListener {
		int position;
		PaymentMethodData pmd;

		MyTouchOptionsMethods(int position, PaymentMethodData pmd) {
			this.position = position;
			this.pmd = pmd;
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The pressed image shows while down; ACTION_UP restores the normal image and
				// starts the purchase, while ACTION_CANCEL only restores it.
				v.setBackgroundDrawable(btnScaledImageOptions[1]);
				break;
			case MotionEvent.ACTION_UP:
				v.setBackgroundDrawable(btnScaledImageOptions[0]);
				mActivity.doActionsOptions(position, pmd);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setBackgroundDrawable(btnScaledImageOptions[0]);
				break;
			case MotionEvent.ACTION_BUTTON_PRESS:
				break;

			}
			// Returning true consumes every event, so the button's own click handling never runs.
			return true;
		}

	}

	class ViewHolderOptions {
		RelativeLayout bgLayout;
		ImageView bestValue;
		ImageView currencyLogo;
		Button buyBtn;
		TextView bonusText;
		TextView creditsAmount;
		TextView currecyText;
	}

	/**
	 * Attached to the whole method item; it restyles the holder's btn read from the view's tag, so
	 * the view must carry a ViewHolderPaymentMethod.
	 */
	private class MyTouchPaymentMethods implements View.OnTouchListener {
		int method;

		MyTouchPaymentMethods(int method) {
			this.method = method;
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ViewHolderPaymentMethod) v.getTag()).btn
						.setBackgroundDrawable(bgScaledImageMethods[1]);
				break;
			case MotionEvent.ACTION_UP:
				((ViewHolderPaymentMethod) v.getTag()).btn
						.setBackgroundDrawable(bgScaledImageMethods[0]);
				// Passes the method code captured at bind time, not the position.
				mActivity.doActionMethods(method);
				break;
			case MotionEvent.ACTION_CANCEL:
				((ViewHolderPaymentMethod) v.getTag()).btn
						.setBackgroundDrawable(bgScaledImageMethods[0]);
				break;
			case MotionEvent.ACTION_BUTTON_PRESS:
				break;

			}
			return true;
		}
	}

}
