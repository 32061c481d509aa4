/*
 * Shows a prize amount as a coin icon and a text label laid over a pot background, with the group
 * sized to the background. setText replaces the label text, which layout starts at 0.
 */
package com.telletia.dragonships.components.game;

import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.ui.components.UILabel;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class Prize extends MyGroup {
	private UiBitmap background;
	private UILabel prizeLabel;
	private UiBitmap goldIcon;	
	
	public Prize(GameView parent) {
		super(parent);
		startInitlizing();
	}

	@Override
	public void init() {
		goldIcon = new UiBitmap(gameView);
		goldIcon.setBitmap("coin_small", true);
		
		background = new UiBitmap(gameView);
		background.setBitmap("pot_bg", true);
		
		
		prizeLabel = new UILabel(gameView);
		prizeLabel.setAutoExpanding(false);
	}
	
	public void setText(String text){
		prizeLabel.setText(text);
	}

	@Override
	public void initLayers() {
		addChild(background);
		addChild(goldIcon);
		addChild(prizeLabel);
	}

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution res) {
		setSize(background.rect.width,background.rect.height);
		// The top offset is 15% of the height and is used both for the icon position and as label
		// padding; a 60-high background gives 9. The label's other padding is the icon width plus
		// 10% of the width, so the text clears the icon.
		int paddingTop = (int)(rect.height*0.15);
		goldIcon.moveToPoint(rect.x+12, rect.y + paddingTop);
		prizeLabel.setSize(background.rect.width,background.rect.height);
		prizeLabel.setAnchor(6);
		prizeLabel.setText("0");
		prizeLabel.setPadding(goldIcon.rect.width + (int)(rect.width*0.1), 0, 0 , paddingTop);
	}
}
