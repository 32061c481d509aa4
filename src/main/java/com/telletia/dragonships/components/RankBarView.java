/*
 * Builds a horizontal rank bar in code from a frame image, a left-clipped experience fill, a
 * bubble holding the rank sign, and an experience number. The constructor creates the child views,
 * loads the sign for the starting rank 1, then scales and lays everything out once for the screen
 * size class. setRanking later updates the fill from the stored account bounds, the sign images
 * when the rank changes, and the text. All bitmaps come from BmpResourceManager by resource name.
 */
package com.telletia.dragonships.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.AppUtils;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class RankBarView extends RelativeLayout {
	/**
	 * Joined with a number from 1 to 5, for example "rank_sign_0" plus 3.
	 */
	public static final String	RANK_BAR_SIGN = "rank_sign_0";
	public static final String	RANK_BAR_SIGN_BG = "rank_bg_0";
	/**
	 * Count of sign images that repeat within each background tier.
	 */
	public static final int 	NUM_RANK_SIGN = 5;
	private BitmapDrawable		rankBarBubble;
	private ImageView			rankBarBg;		// Progress bar frame
	private ImageView			rankBarSign;	// Rank Icon
	private ClipDrawable		bar;			// The bar its self
	private TextView			expText;		// Experience Indicator
	private ImageView			rankBar;		// Holds the clipped progress bar
	/**
	 * Starts at 1 so the constructor can load sign images before any setRanking call.
	 */
	private int					rank = 1;
	Context						mContext;
	
    public RankBarView(Context context,AttributeSet attrs) {        
    	super (context, attrs);
    	mContext = context;
    	BmpResourceManager resourceMgr = BmpResourceManager.getInstance();
    	this.rankBarBubble = resourceMgr.getResBitmapDrawable("rank_bubblel", true);
    	rankBarBg = new ImageView(context);
    	rankBarBg.setBackgroundDrawable(resourceMgr.getResBitmapDrawable("experience_bar_bg",true));
    	rankBarSign = new ImageView(context);
    	// Must run before initAttrs, because adjustRankComponents sizes the sign from this
    	// background drawable.
    	validateRankSignImages();
    	bar = new ClipDrawable(resourceMgr.getResBitmapDrawable("experience_bar",true), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    	rankBar = new ImageView(context);
    	rankBar.setBackgroundDrawable(bar);
    	

    	expText = new TextView(context);
    	
    	initAttrs();
    } 
    
    public void setRanking(int pcoRank, long pcoExperience)
    {
    	DataStoredManager db = AppManager.getInstance().getDB();
    	long lowerBound = db.getAccountLowerBound();
    	long upperBound = db.getAccountUppwerBound();
    	int exp		= db.getAccountExperience();
    	// ClipDrawable levels run from 0 to 10000, so the fraction between lower and upper bound
    	// is scaled by 10000; lower 100, upper 200 and exp 150 give 5000, showing half the bar.
    	// The fill uses stored account values while the text uses pcoExperience.
    	int newPercent = (int) (((float) (exp- lowerBound) / (float) (upperBound - lowerBound)) * 10000);
    	bar.setLevel(newPercent);
    	// Sign images are reloaded only when the rank actually changes.
    	if(rank != pcoRank){
    		rank = pcoRank;
    		validateRankSignImages();
    	}
    	expText.setText(AppUtils.getNumberDividerFormat(pcoExperience));
    	invalidate();
    }
    
    private void validateRankSignImages()
    {
    	// Rank 0 leaves the current sign images in place.
    	if(rank != 0){
    		BmpResourceManager resourceMgr = BmpResourceManager.getInstance();
    		// Signs cycle 1 to 5 and each block of five ranks takes the next background: rank 7
    		// gives sign 2 and ceil(1.4) = background 2, while rank 10 gives 10 % 5 = 0, mapped to
    		// sign 5, with ceil(2.0) = background 2.
    		int rankSign = rank % NUM_RANK_SIGN;
    		rankSign = (rankSign == 0) ? NUM_RANK_SIGN : rankSign;
    		float rankBg = (float) rank / (float) NUM_RANK_SIGN;
    		int rankSignBg = (int) Math.ceil(rankBg);
    		rankBarSign.setBackgroundDrawable(resourceMgr.getResBitmapDrawable(RANK_BAR_SIGN_BG + rankSignBg,true));
    		rankBarSign.setImageDrawable(resourceMgr.getResBitmapDrawable(RANK_BAR_SIGN + rankSign,true));
    	}
    }
    
    private void initAttrs()
	{
    	BmpResourceManager resourceMgr = BmpResourceManager.getInstance();
    	float menuScaled = 1;
    	
    	int currentWidth = resourceMgr.getScreenWidth();
    	
    	// Scale is relative to the LARGE resolution width, with SMALL screens boosted by 1.2: a
    	// 480-pixel screen against a LARGE width of 800 gives 0.6 * 1.2 = 0.72, while LARGE keeps
    	// intrinsic size.
    	switch(resourceMgr.getScreenRes()) {
    	case SMALL:
    		 menuScaled = ((float)currentWidth)/BmpResourceManager.SCREEN_RES_INFO[BmpResourceManager.ScreenResolution.LARGE.ordinal()].screen_width * 1.2f;
    		 break;
    	case MEDIUM:
    		 menuScaled = ((float)currentWidth)/BmpResourceManager.SCREEN_RES_INFO[BmpResourceManager.ScreenResolution.LARGE.ordinal()].screen_width;
    		 break;
    	case LARGE:
    		 menuScaled = 1;
    		 break;
    	}
    	
    	adjustRankComponents(menuScaled);
	}
    
    private void adjustRankComponents(float menuScaled)
    {
    	// Setup bg View
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (rankBarBg.getBackground().getIntrinsicWidth() * menuScaled), (int) (rankBarBg.getBackground().getIntrinsicHeight() * menuScaled));
		rankBarBg.setLayoutParams(params);
		// The id is set before rankLayout's ALIGN_RIGHT rule refers to it, placing the bubble at
		// the right end of the frame.
		rankBarBg.setId(666);
		
		FrameLayout rankLayout = new FrameLayout(mContext);
		RelativeLayout.LayoutParams rankLayoutParams = new RelativeLayout.LayoutParams((int) (rankBarBubble.getBitmap().getWidth() * menuScaled), (int) (rankBarBubble.getBitmap().getHeight() * menuScaled));
		rankLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, rankBarBg.getId());
		rankLayout.setLayoutParams(rankLayoutParams); 
		rankLayout.setBackgroundDrawable(rankBarBubble);
		rankLayout.setId(667);
		
		// The sign is sized at 85% of its background's intrinsic size rather than by menuScaled,
		// then pushed down by 10% of that height.
		FrameLayout.LayoutParams rankSignParams = new FrameLayout.LayoutParams((int) (rankBarSign.getBackground().getIntrinsicWidth() * .85), (int) (rankBarSign.getBackground().getIntrinsicHeight() * .85));
		rankSignParams.gravity = Gravity.CENTER;
		rankSignParams.topMargin = (int) (rankSignParams.height * .1);
		rankBarSign.setLayoutParams(rankSignParams);
		rankLayout.addView(rankBarSign);
		
		int height = (int) (bar.getIntrinsicHeight() * menuScaled);		
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams((int)(bar.getIntrinsicWidth() * menuScaled), height);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rankBar.setLayoutParams(barParams);
		rankBar.setBackgroundDrawable(bar);
		rankBar.setId(668);
		
	    RelativeLayout.LayoutParams expParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    expParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    expParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    // The text spans from the left edge up to the bubble, with a left margin tied to the sign
	    // width.
	    expParams.addRule(RelativeLayout.LEFT_OF, rankLayout.getId());
	    expParams.leftMargin = (int)(rankSignParams.width * .15);
	    expText.setLayoutParams(expParams);
		expText.setGravity(Gravity.CENTER_VERTICAL);
		// Text height is 40% of the scaled bar height in pixels, so it follows the screen class.
		expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * .40));
		expText.setTextColor(getResources().getColor(R.color.ExpTopBarText));
		
		// Add order sets draw order: fill over the frame, then the bubble, then the text on top.
		this.addView(rankBarBg);
		this.addView(rankBar);
		this.addView(rankLayout);
		this.addView(expText);
    }
}
