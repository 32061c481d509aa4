/*
 * Fills a player header found by id in the given activity with the account's nickname, gold
 * balance, rank bar and achievement icon, all read from the app's DataStoredManager. setPlayerInfo
 * does the filling and can be called again to refresh it. The achievement icon comes from
 * UrlBitmapFactory. A bitmap available at once is set directly, while one delivered through
 * onGettingBitmap is passed as a message to the Handler, which sets it.
 */
package com.telletia.dragonships.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.AchievementData;
import com.telletia.infra.ui.components.EnhancedTextView;
import com.telletia.infra.utils.AppGenUtils;
import com.telletia.infra.utils.UrlBitmapFactory;

public class PlayerInfoTitle implements UrlBitmapFactory.UrlBitmapFactoryListener {

	private static final int MSG_SET_IMG_ACHIVMENT = 0;

	EnhancedTextView playerGoldBalance;
	TextView playerName, playerDiamondBalance;
	ImageView playerImage, playerAchievement;
	
	RankBarView rankBarView;

	IProtocolListener mUnSubscribeListener;
	
	Handler mHandler;
	
	public PlayerInfoTitle(Activity activity, IProtocolListener mUnSubscribeListener) {

		this.mUnSubscribeListener = mUnSubscribeListener;
		
		View mainView = activity.findViewById(R.id.PlayerInfoTitleBg);
		
		playerAchievement = (ImageView) mainView.findViewById(R.id.user_icon);
		
		playerName = (TextView) mainView.findViewById(R.id.user_name);
		
		playerGoldBalance = (EnhancedTextView) mainView.findViewById(R.id.user_gold);
		
		rankBarView = (RankBarView) mainView.findViewById(R.id.PlayerRank);
		
		// Created in the constructor, so it handles messages on the constructing thread's looper;
		// this object must therefore be built on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case MSG_SET_IMG_ACHIVMENT:
					
					playerAchievement.setImageBitmap((Bitmap) msg.obj);
					break;
				
				default:
					super.handleMessage(msg);
					break;
				
				}
			}
		};
	}
	
	public void setPlayerInfo() {

		setPlayerImage();
		
		setPlayerAchievement();
		
		DataStoredManager db = AppManager.getInstance().getDB();
		
		playerName.setText(db.getAccountNickName());
		// The balance is formatted by getNumberDividerFormat and shown in opaque white.
		playerGoldBalance.text.setText(AppGenUtils.getNumberDividerFormat(db.getAccountBalance()));
		
		playerGoldBalance.text.setTextColor(0xffffffff);
		
		rankBarView.setRanking(db.getAccountRank(), db.getAccountExperience());
	}

	private void setPlayerImage() {
		
		DataStoredManager db = AppManager.getInstance().getDB();
		
		Bitmap pImage = db.getAccountImage(null);
		
		// Falls back to the app's default avatar when the database holds no account image.
		if(pImage == null) {
			
			pImage = AppManager.getInstance().getDefaultAvatar();
		}
		
		setPlayerImage(pImage);
	}

	private void setPlayerAchievement() {

		DataStoredManager db = AppManager.getInstance().getDB();
		AchievementData achievement = db.getAccountAchievement();
		
		if(achievement != null) { 
		
			// Requested in SAVE_DB mode with this object as listener. A null result from
			// createBitmap leaves the current icon in place, while having no achievement clears
			// the icon.
			UrlBitmapFactory.BitmapFactoryBundle message = new UrlBitmapFactory.BitmapFactoryBundle(
					achievement.url, this, UrlBitmapFactory.BitmapFactoryBundle.DownloadMode.SAVE_DB);
			Bitmap bitmap = UrlBitmapFactory.getInstance().createBitmap(message);
			
			if(bitmap != null) {
				playerAchievement.setImageBitmap(bitmap);
			}
		} else {
			playerAchievement.setImageBitmap(null);
		}
	}

	private void setPlayerImage(Bitmap pImage) {
		
		playerImage.setImageBitmap(pImage);
	}


	@Override
	public void onBitmapFactoryError(String errorMsg, UrlBitmapFactory.BitmapFactoryBundle message) {
	}

	@Override
	public void onGettingBitmap(UrlBitmapFactory.BitmapFactoryBundle message) {
		// Delivered to the UI thread through the handler
		Message.obtain(mHandler, MSG_SET_IMG_ACHIVMENT, message.outBitmap).sendToTarget();
	}
}
