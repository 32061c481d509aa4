/*
 * Draws a rank badge from a background bitmap, a chevron bitmap and an optional sign bitmap on
 * top. setRank maps a 1-based rank to one of eight backgrounds and one of five chevron steps
 * within each background. The sign child is added only for steps 2 to 4 and removed for steps 0
 * and 1.
 */
package com.telletia.dragonships.components.game;

import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.ui.components.UiBitmap;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class Rank extends MyGroup {
	private UiBitmap background;
	private UiBitmap chevron;
	private UiBitmap sign;
	private static final String [] BACKGROUND_ID={
		"rank_bg_01",
		"rank_bg_02",
		"rank_bg_03",
		"rank_bg_04",
		"rank_bg_05",
		"rank_bg_06",
		"rank_bg_07",
		"rank_bg_08"
	};
	
	public Rank(GameView parent) {
		super(parent);
		startInitlizing();
	}

	@Override
	public void init() {
		background = new UiBitmap(gameView);
		background.setBitmap(BACKGROUND_ID[0], true);	
		chevron = new UiBitmap(gameView);
		sign = new UiBitmap(gameView);
		
	}

	@Override
	public void initLayers() {
		addChild(background);
		addChild(chevron);
		
	}

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution res) {
		setSize(background.rect.width,background.rect.height);
		sign.moveToPoint(rect.x, rect.y);
	}
	
	
	public void setRank(int rank){
		// Converts the rank to 0-based, so each background covers five ranks. Rank 12 gives 11,
		// which is background index 2 and step 1. Rank 0 gives -1, which divides to 0 and leaves
		// step -1, and that matches no case.
		rank = rank-1;
		int bg = rank / 5;
		int chev = rank % 5;
		
		// Ranks past the eighth background wrap to the first; for example, rank 41 gives index 8,
		// which is reset to 0.
		if (bg >= BACKGROUND_ID.length){
			bg = 0;
		}
		
		
		background.setBitmap(BACKGROUND_ID[bg], true);
		switch (chev) {
		case 0:
			chevron.setBitmap("rank_sign_01", true);
			removeChild(sign);
			break;
		case 1:
			chevron.setBitmap("rank_sign_02", true);
			removeChild(sign);
			break;
		case 2:
			chevron.setBitmap("rank_sign_02", true);
			addChild(sign);
			sign.setBitmap("rank_sign_03", true);
			break;
		case 3:
			chevron.setBitmap("rank_sign_02", true);
			addChild(sign);
			sign.setBitmap("rank_sign_04", true);
			break;
		case 4:
			chevron.setBitmap("rank_sign_02", true);
			addChild(sign);
			sign.setBitmap("rank_sign_05", true);
			break;
		}
		
		chevron.moveToPoint(rect.x, rect.y + rect.height - chevron.rect.height);
		sign.moveToPoint(rect.x, rect.y);
		sign.scale(getxRatio(), getyRatio());
	}
}
