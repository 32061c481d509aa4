/*
 * Android dialog that shows a PopUpGenData in R.layout.dialog_layout, with subclasses supplying
 * the app manager, the resource names for the popup type, and the layout of each view. onCreate
 * runs the setup hooks and then every render method once. onStop hides the background and frees
 * the bitmaps and button drawables, and onStart renders the background, icon and buttons again
 * when the dialog comes back after a stop. A button click or the back key marks the data
 * dismissed, runs that button's Action and dismisses the dialog. Icon bitmaps loaded from URLs
 * arrive through the UrlBitmapFactory callbacks.
 */
package com.telletia.infra.ui.components;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletia.infra.R;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.ui.manager.BmpResourceManager;
import com.telletia.infra.utils.BasicDialog;
import com.telletia.infra.utils.UrlBitmapFactory;

public abstract class PopUpGenDialog extends BasicDialog implements
        UrlBitmapFactory.UrlBitmapFactoryListener {
	
	/**
	 * Set by onStop and cleared by onStart; onStart uses it to decide whether to rebuild what was
	 * freed, and onGettingBitmap uses it to drop a bitmap that arrives after the dialog has
	 * stopped.
	 */
	protected boolean stopped = false;

    /**
     * The four button resource names are read by renderButtons as the default and pressed images.
     * In onCreate, setResourcesByType runs before any render, so that hook is where these,
     * bgString and resStrIcon can be assigned.
     */
    protected String posButtonClickedResString;

    protected String negButtonClickedResString;

    protected String posButtonDefaultResString;

    protected String negButtonDefaultResString;

    /**
     * Resource name of the icon
     */
    protected String resStrIcon = null;

    protected PopUpGenData popData;

    protected AppGenManager appManager;
    
    protected int screenHeight;

    protected int screenWidth;

    protected int dialogWidth;

    protected int dialogHeight;

    protected int padding;

    protected int widthPadding;

    /**
     * Passed to ButtonGenData.getAction when a button is activated.
     */
    private Activity activity;

    private Bitmap dialogBgBitmap;
    private RelativeLayout bg;
    private DisposableStateListDrawable negBtnStateList;
	private DisposableStateListDrawable posBtnStateList;
    protected String bgString;
    
    protected ImageView icon;
    protected Bitmap iconBitmap;
	

    public PopUpGenDialog(Activity activity, int theme, PopUpGenData data) {
        super(activity, theme);
        this.popData = data;
        this.activity = activity;
    }

    public PopUpGenDialog(Activity activity, PopUpGenData data) {
        super(activity, R.style.CustomDialog);
        this.popData = data;
        this.activity = activity;
    }

    public PopUpGenDialog(Activity activity, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener, PopUpGenData data) {
        super(activity, cancelable, cancelListener);
        this.popData = data;
        this.activity = activity;
    }

    @Override
    public PopUpGenData getData() {
        return popData;
    }

    @Override
    public int getType() {
        // Returns -1 when the dialog has no data.
        return popData == null ? -1 : popData.type;
    }

    /**
     * The background and icon bitmaps and the state lists are nulled after release, so the render
     * methods build them again if the dialog is shown again.
     */
    protected void freeDrawables() {
        if (dialogBgBitmap != null) {
            dialogBgBitmap.recycle();
            dialogBgBitmap = null;
        }
        if (iconBitmap != null) {
        	iconBitmap.recycle();
        	iconBitmap = null;
        }
        if (posBtnStateList != null) {
            posBtnStateList.dispose();
            posBtnStateList = null;
        }
        if (negBtnStateList != null) {
            negBtnStateList.dispose();
            negBtnStateList = null;
        }
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		if (bg != null) {
			bg.setVisibility(View.INVISIBLE);
		}
		freeDrawables();
		
		disposeIconBitmap();
		
		stopped = true;
	}

    @Override
	protected void onStart() {
		super.onStart();
		// onCreate runs only once, so a dialog shown again after onStop rebuilds what onStop freed.
		if (stopped && popData != null) {
			renderBg();
			renderIcon();
			renderButtons();
			// This reverses the INVISIBLE set in onStop; bg is non-null here because renderBg has
			// just assigned it.
			bg.setVisibility(View.VISIBLE);
		}
		stopped = false;
	}
    
    protected void disposeIconBitmap()
    {
    	// Unlike freeDrawables, this recycles the icon only when the data carries an imageUrl.
    	if(popData != null && popData.imageUrl != null && iconBitmap != null)
		{
			iconBitmap.recycle();
			iconBitmap = null;
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // With null data, no content view is set and nothing is rendered; the popData check in
        // onStart keeps the restart path off too.
        if (popData != null) {
            setContentView(R.layout.dialog_layout);

            // The setup hooks must run before the renders, which read bgString, resStrIcon and the
            // button resource names. setAppManager comes first among them because activate throws
            // ExceptionInInitializerError while appManager is null.
            setAppManager();
            initLayout();
            setResourcesByType();

            renderBg();
            renderTitle();
            renderSubtitle();
            renderIcon();
            renderDesc();
            renderButtons();
        }
    }

    protected abstract void setAppManager();
    
    protected abstract void setResourcesByType();

    protected abstract void initLayout();

    protected abstract void initTitleLayout(TextView title);
    
    protected abstract void initSubTitleLayout(TextView title);

    protected abstract void initDescLayout(TextView title);

    protected abstract void initIconLayout();

    protected abstract void initPosButtonLayout(Button buttonLayout);

    protected abstract void initNegButtonLayout(Button buttonLayout);

    protected void renderBg() {
        bg = (RelativeLayout) findViewById(R.id.MainLayout);
        BmpResourceManager bmp = BmpResourceManager.getInstance();
        // The bitmap is loaded only on the first render or after freeDrawables has cleared it, but
        // a new BitmapDrawable wrapper is made on every call.
        if (dialogBgBitmap == null) {
            dialogBgBitmap = bmp.getResBitmap(bgString,false);
        }
        bg.setBackgroundDrawable(new BitmapDrawable(dialogBgBitmap));
    }

    protected void renderTitle() {
        TextView title = (TextView) findViewById(R.id.Title);
        if (popData.title != null) {
           initTitleLayout(title);
        } else {
            title.setVisibility(View.GONE);
        }
    }

    protected void renderSubtitle() {
        TextView subTitle = (TextView) findViewById(R.id.SubTitle);
        if (popData.subtitle != null) {
           initSubTitleLayout(subTitle);
        } else {
        	subTitle.setVisibility(View.GONE);
        }
    }
    
    protected void renderDesc() {
        TextView desc = (TextView) findViewById(R.id.Desc);
        if (popData.message != null) {
          initDescLayout(desc);
        } else {
            desc.setVisibility(View.GONE);
        }
    }

    protected void renderIcon() {
        icon = (ImageView) findViewById(R.id.Icon);
        // Without a resource name the icon is hidden; otherwise the bitmap is loaded only if none
        // is already held, which also covers one delivered by onGettingBitmap, and the subclass
        // places it in initIconLayout.
        if (resStrIcon == null) {
            icon.setVisibility(View.GONE);
        } else {
        	
        	if (iconBitmap == null)
        	{
        		iconBitmap = BmpResourceManager.getInstance().getResBitmap(
                    resStrIcon, false);
        	}
        	
            initIconLayout();
        }
    }

    protected void renderButtons() {
    	// Both state lists are built whenever they are missing, even for a button that ends up
    	// hidden, and they are built again after freeDrawables.
    	if( posBtnStateList == null)
    	{
    		 posBtnStateList = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, posButtonDefaultResString,
                    posButtonClickedResString, false);
    	}
    	if( negBtnStateList == null)
    	{
    		 negBtnStateList = new DisposableStateListDrawable(DisposableStateListDrawable.StateListType.PRESSED, negButtonDefaultResString,
                    negButtonClickedResString, false);
    	}

        // The click listeners look up the button again when clicked, so a later setButtons on the
        // data changes what a click activates.
        if (popData.getPositiveButton() != null) {
            final Button b1 = ((Button) findViewById(R.id.button1));
            initPosButtonLayout(b1);
            b1.setText(popData.getPositiveButton().text);
            b1.setBackgroundDrawable(posBtnStateList);
            b1.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    popData.dismissed = true;
                    activate(popData.getPositiveButton());
                    dismiss();
                }
            });
        } else {
            findViewById(R.id.button1).setVisibility(View.GONE);
        }

        if (popData.getNegativeButton() != null) {
            Button b2 = ((Button) findViewById(R.id.button2));
            initNegButtonLayout(b2);
            b2.setText(popData.getNegativeButton().text);
            b2.setBackgroundDrawable(negBtnStateList);
            
            b2.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	popData.dismissed = true;
                    activate(popData.getNegativeButton());
                    dismiss();
                }
            });

        } else {
            findViewById(R.id.button2).setVisibility(View.GONE);
        }

    }

    /**
     * The appManager check comes before the null-button check. The back key with no negative
     * button still calls activate(null), which throws when appManager is null and otherwise does
     * nothing.
     */
    protected void activate(ButtonGenData button) {
        if (appManager == null) {
            throw new ExceptionInInitializerError("Must set an AppManager!");
        }
        if (button != null) {
            Action action = button.getAction(activity);
            if (action != null) {
                action.activate();
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back marks the popup dismissed, runs the negative button's action if there is one,
        // dismisses, and still passes the key on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	popData.dismissed = true;
            activate(popData.getNegativeButton());
            dismiss();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBitmapFactoryError(String imageUrl,
    		UrlBitmapFactory.BitmapFactoryBundle message) {
    	//errors are ignored
    }

	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
		// View.post runs setImageBitmap on the UI thread. If the dialog has already stopped,
		// disposeIconBitmap recycles the new bitmap at once, but only when the data has an
		// imageUrl.
		iconBitmap = message.outBitmap;
		
		icon.post(new Runnable()
        {

        	@Override
        	public void run()
        	{
        		icon.setImageBitmap(iconBitmap);
        		
        	}	
        });
		if(stopped == true)
		{
			disposeIconBitmap();
		}
		
		
	}

}
