/*
 * Wraps any enum constant through EnumWrapperGen and reports the fixed wrapper type 1. It also
 * holds the string forms of message data types and the DataTypes enum, which its own doc comment
 * names as the source for conversion between enumerator and string. Nothing in this class links
 * the strings to the enum, so each pairing has to be kept by hand.
 */
package com.telletia.dragonships.protocol;

import com.telletia.infra.protocol.EnumWrapperGen;

public class EnumWrapper extends EnumWrapperGen {

	/**
	 * The same type code, 1, is returned for every instance, whichever enum value is wrapped.
	 */
	@Override
	public int getType() {
		return 1;
	}
	
	/**
	 * Passes the wrapped constant straight to EnumWrapperGen, and the parameter accepts any enum
	 * type, not only DataTypes.
	 */
	public EnumWrapper(Enum<?> obj) {
		super(obj);
	}
	/**
	 * Each value here is the text form of a data type, and the constant's name does not always
	 * spell its value, so compare against the value.
	 */
	public static final String	STR_SIT_ON_TABLE 					= "SitOnTable";
	
	public static final String	STR_STAND_UP 						= "StandUp";
	
	public static final String	STR_LEAVE_TABLE						= "LeaveTable";
	
	public static final String	STR_PLAYER_INFO 					= "PlayerInfo";
	
	public static final String	STR_START_GAME 						= "StartGame";

	public static final String	STR_END_GAME						= "EndGame";
	
	public static final String	STR_CLEAR_TABLE						= "ClearTable";
	
	public static final String	STR_PLAYER_SIT 						= "PlayerSit";

	public static final String	STR_GOODS_DELIVERY					= "GoodsDelivery";
	
	public static final String	STR_TABLE_INFO						= "TableInfo";
	
	public static final String	STR_TABLE							= "Table";
	
	public static final String	STR_PLAYER							= "Player";
	
	public static final String	STR_FIND_MATCH						= "FindMatch";

	public static final String	STR_CHAT_MESSAGE					= "ChatMessage";
	
	public static final String	STR_BUDDY_UPDATE					= "BuddyUpdate";
	
	public static final String	STR_GAME_NEWS						= "GameNews";

	/**
	 * The value is "RequestDelivery", which has no "Buddy" prefix even though the constant name
	 * does.
	 */
	public static final String	STR_BUDDY_REQUEST_DELIVERY			= "RequestDelivery";
	
	/**
	 * The value "PlayingFriendsList" differs in wording from the constant name.
	 */
	public static final String	STR_LIST_PLAY_WITH_FRIENDS 			= "PlayingFriendsList";

	public static final String	STR_WIDGET_DATA						= "WidgetData";

	public static final String	STR_GAME_STATUS						= "GameStatus";

	public static final String	STR_BET_OPTIONS						= "BetOptions";

	public static final String	STR_GAME_MESSAGE					= "GameMessage";

	/**
	 * The value "GameTypePermission" carries the word "Type", which the constant name leaves out.
	 */
	public static final String	STR_GAME_PERMISSION					= "GameTypePermission";
	
	public static final String	STR_BUYIN							= "BuyIn";

	public static final String	STR_GAME_POPUP						= "GamePopup";
	
	public static final String	STR_BOARD_SELECTION					= "BoardSelection";
	
	public static final String	STR_FIRE							= "Fire";
	
	public static final String	STR_GAME 							= "Game";
	
	public static final String	STR_GAME_UPDATE 					= "GameUpdate";
	
	public static final String	STR_BOARD 							= "Board";
	
	public static final String	STR_UPDATE_TABLE_BALANCE 			= "UpdateTableBalance";
	
	public static final String	STR_TOUR_POPUP 						= "TourPopup";
	
	public static final String	STR_LIST_PLAYER_INFO 				= "PlayerInfoList";
	
	public static final String	STR_PLAYER_ACTION 					= "PlayerAction";
	
	public final static String 	STR_LIST_UPDATE_PLAYERS_CARDS		= "UpdatePlayersCards";
	
	public static final String	STR_START_TURN 						= "StartTurn";
	
	/**
	 * The constant name says PLAYER_CARDS, but the value is "PlayersCards".
	 */
	public static final String	STR_PLAYER_CARDS 					= "PlayersCards";
	
	public static final String	STR_UPDATE_POTS						= "UpdatePots";
	
	public static final String STR_LIST_ROOMS 						= "Rooms";
	
	public static final String STR_LIST_TABLES 						= "Tables";
	
	public static final String STR_LIST_TOUR_TYPES 					= "TourTypes";
	
	public static final String STR_LIST_TOUR_TABLES 				= "TourTables";
	
	public final static String 	STR_LIST_DEAL_PLAYERS_CARDS			= "DealPlayersCards";
	
	public static final String	STR_LOTTERY_DRAW 					= "LotteryDraw";

	public static final String	STR_PLAYER_HAND_DESC 				= "PlayerHandDesc";
	
	public static final String	STR_END_ROUND 				= "EndRound";
	
	public static final String STR_UPDATE_COMMUNITY_CARDS 			= "UpdateCommunityCards";
	/**
	 * All the data types for the Message object. we'll use for convertions between the enumerator and the string
	 */
	public static enum DataTypes {
		/**
		 * Each constant's ordinal follows this declaration order, so inserting, removing or
		 * reordering constants shifts every ordinal after that point.
		 */
		LIST_PLAYER_INFO,
		LIST_TOUR_TYPES,
		LIST_TOUR_TABLES,
		LIST_TABLES,
		LIST_DEAL_PLAYERS_CARDS,
		LIST_UPDATE_PLAYERS_CARDS,		
		LIST_PLAY_WITH_FRIENDS,
		LOTTERY_DRAW,
		FIRE,
		UPDATE_TABLE_BALANCE,
		GAME_POPUP,
		START_TURN,
		GAME_MESSAGE,
		BOARD,
		BUDDY_UPDATE,
		GAME_NEWS,
		BUDDY_REQUEST_DELIVERY,
		FIND_MATCH,
		TABLE_INFO,
		SIT_ON_TABLE,
		TABLE,
		GAME,
		GAME_UPDATE,
		GAME_STATUS,
		BET_OPTIONS,
		CHAT_MESSAGE,
		PRE_START_GAME,
		START_GAME,
		END_GAME,
		CLEAR_TABLE,
		GOODS_DELIVERY,
		PLAYER_SIT,
		PLAYER,
		STAND_UP,
		PLAYER_INFO,
		BOARD_SELECTION,
		LEAVE_TABLE,
		LEAVE_GAME_TABLE
		
	}
}
