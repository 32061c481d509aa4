/*
 * Shows one full-size Rank followed by four copies scaled to 0.6, and setRank gives all five the
 * same rank.
 */
package com.telletia.dragonships.components.game;

import com.telletia.dragonships.ui.components.MyGroup;
import com.telletia.infra.ui.manager.BmpResourceManager;

public class RankManager extends MyGroup {
	private Rank rank;
	private Rank [] rankFallows;

	public RankManager(GameView parent) {
		super(parent);
		startInitlizing();
	}

	@Override
	public void init() {
		rank = new Rank(gameView);
		rankFallows = new Rank[4];
		for (int i = 0; i < rankFallows.length; i++){
			rankFallows[i] = new Rank(gameView);
			rankFallows[i].scale(0.6f, 0.6f);	
		}
	}

	@Override
	public void initLayers() {
		// The width leaves room for each follower plus 30% spacing. A 50-wide rank with 30-wide
		// followers gives 50 + 4 × 39 = 206, and follower i starts at 50 + 39i, bottom-aligned
		// with the main rank.
		setSize(rank.rect.width+rankFallows[0].rect.width*rankFallows.length*1.3f,rank.rect.height);
		for (int i = 0; i < rankFallows.length; i++){
			rankFallows[i].moveToPoint(rank.rect.width + rankFallows[i].rect.width*i*1.3f, rect.y + rank.rect.height - rankFallows[i].rect.height);
		}
			
	}

	@Override
	public void initLayout(BmpResourceManager.ScreenResolution res) {
		addChild(rank);
		for (int i = 0; i < rankFallows.length; i++){
			addChild(rankFallows[i]);
		}
	}
	
	
	public void setRank(int _rank){
		rank.setRank(_rank);
		for (int i = 0; i < rankFallows.length; i++){
			rankFallows[i].setRank(_rank);
		}
	}
}
