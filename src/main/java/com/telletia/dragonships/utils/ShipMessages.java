/*
 * Returns the translated status text for a shot, a sunk ship or a turn start, chosen by who acted
 * and what happened. All seven arrays are filled once, while the class initialises, through
 * AppManager's database. That database must therefore be usable on first use, and later
 * translation changes are not picked up.
 */
package com.telletia.dragonships.utils;

import com.telletia.dragonships.application.AppManager;

import java.util.Random;

public class ShipMessages {

	private static Random random = new Random();
	/**
	 * Each array holds one string, so random.nextInt(1) returns 0 and the same text comes back
	 * every time; adding entries gives variety.
	 */
	private static String[] fireHitMe = new String[] { 
			AppManager.getInstance().getDB().getTranslation("HIT") 
	};
	private static String[] fireHitOpponent = new String[] { 
		AppManager.getInstance().getDB().getTranslation("YOUVE_BEEN_HIT") 
	};
	private static String[] fireMissMe = new String[] { 
		AppManager.getInstance().getDB().getTranslation("MISS") 
	};
	private static String[] fireMissOponent = new String[] {
		AppManager.getInstance().getDB().getTranslation("OPPONENT_MISSED") 
	};
	private static String[] sunkShipOpponent = new String[] {  
		AppManager.getInstance().getDB().getTranslation("YOUVE_SUNK_X")
	};
	private static String[] sunkShipMe = new String[] {   
		AppManager.getInstance().getDB().getTranslation("YOUR_X_SUNK")
	};
	private static String[] startMyTurn = new String[] {	
		AppManager.getInstance().getDB().getTranslation("YOUR_TURN")
	};

	public static enum Condition {
		SUNK_SHIP, FIRE_HIT, FIRE_MISSED, START_TURN
	}

	/**
	 * When isMe is true the local player is the actor: FIRE_HIT gives the HIT text, and false
	 * gives YOUVE_BEEN_HIT. A null condition makes the switch throw NullPointerException.
	 */
	public static String getMessage(boolean isMe, Condition condition) {
		String msg = null;

		switch (condition) {
		case START_TURN:
			if (isMe) {
				msg = getRandomMessage(startMyTurn);
				break;
			}
			// not my turn: falls through to the sunk-ship message
		case SUNK_SHIP:
			if (isMe) {
				msg = getRandomMessage(sunkShipOpponent);
			} else {
				msg = getRandomMessage(sunkShipMe);
			}
			break;
		case FIRE_HIT:
			if (isMe) {
				msg = getRandomMessage(fireHitMe);
			} else {
				msg = getRandomMessage(fireHitOpponent);
			}
			break;
		case FIRE_MISSED:
			if (isMe) {
				msg = getRandomMessage(fireMissMe);
			} else {
				msg = getRandomMessage(fireMissOponent);
			}
			break;
		default:
			break;
		}

		return msg;
	}

	/**
	 * An empty array would make nextInt(0) throw IllegalArgumentException, so every array needs at
	 * least one entry.
	 */
	private static String getRandomMessage(String[] storage) {
		return storage[random.nextInt(storage.length)];
	}

}
