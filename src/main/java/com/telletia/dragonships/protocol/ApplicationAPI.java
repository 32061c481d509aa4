/*
 * Builds and parses the client side of a text key/value protocol for a networked ship-battle game,
 * on top of a generic base API it extends. Outgoing requests are StringProtocol maps whose "~Type"
 * key names the request; most also go through listenerStartRequest and sendMessage with a
 * synchronous flag and an optional expected reply type. Incoming messages are mapped from their
 * type string to an EnumWrapper through a static table, then parseData, parseGameAction and
 * parseList turn them into DataObjects appended to a shared output list. The table id from the
 * last TableInfo reply is kept so that GameUpdate messages for other tables can be dropped. When
 * the base class does not handle an offline request, the offline hooks feed canned server replies
 * back through sendTestMessage.
 */
package com.telletia.dragonships.protocol;

import android.content.res.Resources;

import com.telletia.dragonships.Data.BetOptionsData;
import com.telletia.dragonships.Data.BoardData;
import com.telletia.dragonships.Data.BoardSelectionData;
import com.telletia.dragonships.Data.BuddyRequestDeliveryData;
import com.telletia.dragonships.Data.BuddyUpdateData;
import com.telletia.dragonships.Data.ButtonData;
import com.telletia.dragonships.Data.ChatMessageData;
import com.telletia.dragonships.Data.EndGameData;
import com.telletia.dragonships.Data.FireData;
import com.telletia.dragonships.Data.GameMessage;
import com.telletia.dragonships.Data.GameNews;
import com.telletia.dragonships.Data.GameSettingsData;
import com.telletia.dragonships.Data.GameStatusData;
import com.telletia.dragonships.Data.GoodsDeliveryData;
import com.telletia.dragonships.Data.LotteryDrawData;
import com.telletia.dragonships.Data.MatchRequestData;
import com.telletia.dragonships.Data.PlayWithFriendListData;
import com.telletia.dragonships.Data.PlayerAtSeatData;
import com.telletia.dragonships.Data.PlayerData;
import com.telletia.dragonships.Data.PlayerInfoData;
import com.telletia.dragonships.Data.PlayerInfoListCategoryData;
import com.telletia.dragonships.Data.PopupData;
import com.telletia.dragonships.Data.ServerErrorData;
import com.telletia.dragonships.Data.StartGameData;
import com.telletia.dragonships.Data.StartTurnData;
import com.telletia.dragonships.Data.TableData;
import com.telletia.dragonships.Data.TourTableHeaderData;
import com.telletia.dragonships.Data.TourTablesListData;
import com.telletia.dragonships.Data.TourTypeData;
import com.telletia.dragonships.Data.UpdateTableBalance;
import com.telletia.dragonships.application.AppManager;
import com.telletia.infra.R;
import com.telletia.infra.application.AppGenManager;
import com.telletia.infra.application.IAppSettings;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.logic.Action;
import com.telletia.infra.protocol.ApplicationGenAPI;
import com.telletia.infra.protocol.EnumWrapperGen;
import com.telletia.infra.protocol.ProtocolException;
import com.telletia.infra.protocol.dataobjects.ButtonGenData;
import com.telletia.infra.protocol.dataobjects.DataObject;
import com.telletia.infra.protocol.dataobjects.DataObjectList;
import com.telletia.infra.protocol.dataobjects.GameSettingsGenData;
import com.telletia.infra.protocol.dataobjects.ServerErrorGenData;
import com.telletia.infra.ui.components.PopUpGenData;
import com.telletia.infra.utils.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationAPI extends ApplicationGenAPI {

	/**
	 * Public and mutable; init fills it from resources only while it is still null, so a value
	 * assigned earlier wins over the resource value.
	 */
	public static String SERVER_ADDRESS;
	/**
	 * Fallback address handed to the base init; like SERVER_ADDRESS, it is loaded from resources
	 * only once.
	 */
	private static String DEFAULT_SERVER_ADDRESS;
	public static final int UNKNOWN_CATEGORY = 1;
	/**
	 * Game identifier passed to the base constructor.
	 */
	private static final String GAME_ID = "1";
	/**
	 * -1 means the port has not been set yet; init treats any negative value as unset.
	 */
	public static int SERVER_PORT = -1;

	/**
	 * Maps incoming type strings, and action type strings inside messages, to this game's
	 * wrappers; getEnumWrapper checks it before the base class.
	 */
	private static final HashMap<String, EnumWrapper> DataTypesHash = new HashMap<String, EnumWrapper>();
	static {
		DataTypesHash.put("PlayerInfoList", new EnumWrapper(EnumWrapper.DataTypes.LIST_PLAYER_INFO));
		DataTypesHash.put("PlayingFriendsList", new EnumWrapper(EnumWrapper.DataTypes.LIST_PLAY_WITH_FRIENDS));
		DataTypesHash.put("TourTypes", new EnumWrapper(EnumWrapper.DataTypes.LIST_TOUR_TYPES));
		DataTypesHash.put("TourTables", new EnumWrapper(EnumWrapper.DataTypes.LIST_TOUR_TABLES));
		DataTypesHash.put("Tables", new EnumWrapper(EnumWrapper.DataTypes.LIST_TABLES));
		DataTypesHash.put("DealPlayersCards", new EnumWrapper(EnumWrapper.DataTypes.LIST_DEAL_PLAYERS_CARDS));
		DataTypesHash.put("UpdatePlayersCards", new EnumWrapper(EnumWrapper.DataTypes.LIST_UPDATE_PLAYERS_CARDS));
		DataTypesHash.put("LotteryDraw", new EnumWrapper(EnumWrapper.DataTypes.LOTTERY_DRAW));
		DataTypesHash.put("GamePopup", new EnumWrapper(EnumWrapper.DataTypes.GAME_POPUP));
		DataTypesHash.put("GameNews", new EnumWrapper(EnumWrapper.DataTypes.GAME_NEWS));
		DataTypesHash.put("StartTurn", new EnumWrapper(EnumWrapper.DataTypes.START_TURN));
		DataTypesHash.put("BuddyUpdate", new EnumWrapper(EnumWrapper.DataTypes.BUDDY_UPDATE));
		DataTypesHash.put("RequestDelivery", new EnumWrapper(EnumWrapper.DataTypes.BUDDY_REQUEST_DELIVERY));
		DataTypesHash.put("TableInfo", new EnumWrapper(EnumWrapper.DataTypes.TABLE_INFO));
		DataTypesHash.put("FindMatch", new EnumWrapper(EnumWrapper.DataTypes.FIND_MATCH));
		DataTypesHash.put("SitOnTable", new EnumWrapper(EnumWrapper.DataTypes.SIT_ON_TABLE));
		DataTypesHash.put("Table", new EnumWrapper(EnumWrapper.DataTypes.TABLE));
		DataTypesHash.put("Game", new EnumWrapper(EnumWrapper.DataTypes.GAME));
		DataTypesHash.put("GameUpdate", new EnumWrapper(EnumWrapper.DataTypes.GAME_UPDATE));
		DataTypesHash.put("GameStatus", new EnumWrapper(EnumWrapper.DataTypes.GAME_STATUS));
		DataTypesHash.put("BetOptions", new EnumWrapper(EnumWrapper.DataTypes.BET_OPTIONS));
		DataTypesHash.put("GameMessage", new EnumWrapper(EnumWrapper.DataTypes.GAME_MESSAGE));
		DataTypesHash.put("ChatMessage", new EnumWrapper(EnumWrapper.DataTypes.CHAT_MESSAGE));
		DataTypesHash.put("StartGame", new EnumWrapper(EnumWrapper.DataTypes.START_GAME));
		DataTypesHash.put("Fire", new EnumWrapper(EnumWrapper.DataTypes.FIRE));
		DataTypesHash.put("EndGame", new EnumWrapper(EnumWrapper.DataTypes.END_GAME));
		DataTypesHash.put("ClearTable", new EnumWrapper(EnumWrapper.DataTypes.CLEAR_TABLE));
		DataTypesHash.put("GoodsDelivery", new EnumWrapper(EnumWrapper.DataTypes.GOODS_DELIVERY));
		DataTypesHash.put("UpdateTableBalance", new EnumWrapper(EnumWrapper.DataTypes.UPDATE_TABLE_BALANCE));
		DataTypesHash.put("PlayerSit", new EnumWrapper(EnumWrapper.DataTypes.PLAYER_SIT));
		DataTypesHash.put("Player", new EnumWrapper(EnumWrapper.DataTypes.PLAYER));
		DataTypesHash.put("StandUp", new EnumWrapper(EnumWrapper.DataTypes.STAND_UP));
		DataTypesHash.put("PlayerInfo", new EnumWrapper(EnumWrapper.DataTypes.PLAYER_INFO));
		// Two different type strings map to BOARD_SELECTION, so both are parsed by the same
		// branch.
		DataTypesHash.put("BoardSelection", new EnumWrapper(EnumWrapper.DataTypes.BOARD_SELECTION));
		DataTypesHash.put("BoardFormations", new EnumWrapper(EnumWrapper.DataTypes.BOARD_SELECTION));
		DataTypesHash.put("LeaveTable", new EnumWrapper(EnumWrapper.DataTypes.LEAVE_TABLE));
		
	}
	
	
	public ApplicationAPI() {
		super(GAME_ID);
	}
	
	@Override
	protected EnumWrapperGen getEnumWrapper(String strEnum) {
		// A local entry wins over any mapping the base class has for the same string.
		EnumWrapperGen ew = DataTypesHash.get(strEnum);
		// Strings unknown here (for example "GameSettings" or "ServerError") are resolved by the
		// base class.
		return ew != null ? ew : super.getEnumWrapper(strEnum);
	}

	/**
	 * Only adds synchronization: calls on this instance run one at a time, then the base class
	 * does the work.
	 */
	@Override
	public synchronized void listenerDataObjectReciver(DataObject[] doa) {
		super.listenerDataObjectReciver(doa);
	}

	@Override
	public void init() {
		// True only on the very first init, when neither address nor port has been set, and passed
		// to the base init as its connect argument.
		boolean connect = false;
		Resources res = AppGenManager.getInstance().getResources();
		MyLog.printLog(this, "init()",SERVER_ADDRESS,SERVER_PORT);
		// Check if the connection is already init
		if (SERVER_ADDRESS == null && SERVER_PORT < 0) {
			connect = true;
		}
		
		// Set the server address from Resources
		String newServerAddress = res.getString(R.attr.SERVER_ADDRESS);
		// Only an unset address is replaced, so repeated init calls keep the first value.
		if (SERVER_ADDRESS == null)
			SERVER_ADDRESS = newServerAddress;
		String newdefaulyServerAddress = res.getString(R.attr.DEFAULT_SERVER_ADDRESS);
		if (DEFAULT_SERVER_ADDRESS == null)
			DEFAULT_SERVER_ADDRESS = newdefaulyServerAddress;
		
		// Set the server port from Resources
		int newServerPort = res.getInteger(R.attr.SERVER_PORT);
		// Example: with SERVER_PORT still -1 it takes the resource port; once it is 0 or more it
		// is kept.
		if (SERVER_PORT < 0)
			SERVER_PORT = newServerPort;
		
		// The facebook app id is read fresh from resources on each call, while the address and
		// port come from the static fields filled above.
		init(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS, SERVER_PORT, AppGenManager
				.getInstance().getResources().getString(R.attr.FB_APP_ID), connect);
	}

	@Override
	public boolean login(String ID, String token, int storeType, boolean offlineMode) {
		// Starts the request in non-synchronous mode before the base login runs.
		listenerStartRequest(false);
		return super.login(ID, token, storeType, offlineMode);
	}

	
	public void getBoatsList() {
	}

	/**
	 * Maps a numeric action code to a request type and, for codes 1 to 4, to the reply type it
	 * waits for. Example: action 2 sends "BuddyRemove" and expects BUDDY_UPDATE; codes outside 1
	 * to 5 leave type null and nothing is sent.
	 */
	public void buddyAction(String buddyId, int action, boolean Synchronous) {
		String type = null;
		String expectedType = null;

		switch (action) {
		case 1:
			type = "BuddyJoin";
			expectedType = "TableInfo";
			break;
		case 2:
			type = "BuddyRemove";
			expectedType = "BuddyUpdate";
			break;
		case 3:
			type = "BuddyAccept";
			expectedType = "BuddyUpdate";
			break;
		case 4:
			type = "BuddyReject";
			expectedType = "BuddyUpdate";
			break;
		case 5:
			type = "BuddyAdd";
			expectedType = null;
			// An add request always overrides the caller's flag and goes out asynchronously with
			// no expected reply.
			Synchronous = false;
			break;
		}

		if (type != null) {
			listenerStartRequest(Synchronous);
			StringProtocol st = new StringProtocol();
			st.put("~Type", type);
			st.put("BuddyId", buddyId);
			Enum<?> expectType = null;
			if (expectedType != null) {
				// The reply name is resolved through getEnumWrapper, so it uses the same table as
				// incoming messages.
				expectType = getEnumWrapper(expectedType).getEnum();
			}
			sendMessage(st, expectType, Synchronous);
		}
	}

	/**
	 * Optional paging fields are left out when unset: a negative startIndex or listCode, or a
	 * count of 0 or less. Example: (0, 0, -1, 3) sends only StartIndex=0 and Category=3; Category
	 * is always sent.
	 */
	public void getPlayerInfoList(int startIndex, int count, int listCode, int category) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetPlayerInfoList");
		if (startIndex >= 0)
			st.put("StartIndex", Integer.toString(startIndex));
		if (count > 0)
			st.put("Count", Integer.toString(count));
		if (listCode >= 0)
			st.put("ListCode", Integer.toString(listCode));
		st.put("Category", Integer.toString(category));
		sendMessage(st, EnumWrapper.DataTypes.LIST_PLAYER_INFO, true);
	}

	/**
	 * Same paging rules as getPlayerInfoList, but sends "PlayWithFriends" and waits for
	 * LIST_PLAY_WITH_FRIENDS.
	 */
	public void getPlayWithFriendsInfoList(int startIndex, int count,
			int listCode, int category) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "PlayWithFriends");
		if (startIndex >= 0)
			st.put("StartIndex", Integer.toString(startIndex));
		if (count > 0)
			st.put("Count", Integer.toString(count));
		if (listCode >= 0)
			st.put("ListCode", Integer.toString(listCode));
		st.put("Category", Integer.toString(category));
		sendMessage(st, EnumWrapper.DataTypes.LIST_PLAY_WITH_FRIENDS, true);
	}

	/**
	 * A generic "GetList" request whose list name is chosen by the caller, but it always waits for
	 * LIST_TOUR_TABLES whatever name is given.
	 */
	public void getChallengeTables(String name, int startIndex, int count,
			int listCode, String buddyId) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetList");
		st.put("~Name", name);
		if (startIndex >= 0)
			st.put("StartIndex", Integer.toString(startIndex));
		if (count > 0)
			st.put("Count", Integer.toString(count));
		if (listCode >= 0)
			st.put("ListCode", Integer.toString(listCode));

		st.put("BuddyId", buddyId);
		sendMessage(st, EnumWrapper.DataTypes.LIST_TOUR_TABLES, true);
	}

	/**
	 * Request with no parameters beyond its type; waits synchronously for LOTTERY_DRAW.
	 */
	public void getLotteryDraw() {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetLotteryDraw");

		sendMessage(st, EnumWrapper.DataTypes.LOTTERY_DRAW, true);
	}

	// tables
	@Override
	public void getTable(String tableId, boolean synchronic) {
		// A synchronous call waits for TABLE_INFO, while an asynchronous call expects no type; a
		// null tableId leaves the TableId key out.
		listenerStartRequest(synchronic);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetTable");
		if (tableId != null)
			st.put("TableId", tableId);
		sendMessage(st, synchronic ? EnumWrapper.DataTypes.TABLE_INFO : null , synchronic);
	}

	/**
	 * Sent without calling listenerStartRequest; the recipient key is only added when one player
	 * is named.
	 */
	public void sendGoods(int goodsId, String toOnePlayer) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "SendGoods");
		st.put("GoodsId", Integer.toString(goodsId));
		if (toOnePlayer != null)
			st.put("ToOnePlayer", toOnePlayer);

		sendMessage(st, EnumWrapper.DataTypes.GOODS_DELIVERY, false);
	}

	/**
	 * Fires asynchronously and without listenerStartRequest; the PLAYER_INFO reply is handled when
	 * it arrives.
	 */
	public void getPlayerInfo(String playerId) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "GetPlayerInfo");
		st.put("PlayerId", playerId);

		sendMessage(st, EnumWrapper.DataTypes.PLAYER_INFO, false);

	}

	public void selectBoard(BoardData selectedBoard) {
		// The request listener is started before the null check, so a null board still triggers it
		// but sends no message.
		listenerStartRequest(false);
		if (selectedBoard != null) {
			StringProtocol st = new StringProtocol();
			st.put("~Type", "SelectBoard");
			st.put("BoardId", Integer.toString((selectedBoard.id)));
			// Ship positions are only sent for a board the player has changed; an unchanged board
			// goes by id alone.
			if (selectedBoard.isDirty) {
				st.put("Ships", selectedBoard.getShipsString());
			}
			sendMessage(st, null, false);
		}
	}

	public void acceptChallenge(String tableId, String buddyId, boolean accept) {
		listenerStartRequest(false);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "AcceptChallenge");
		st.put("TableId", String.valueOf(tableId));
		st.put("BuddyId", buddyId);
		// Booleans are sent as the text "true" or "false", as in the other request builders.
		st.put("Accept", String.valueOf(accept));

		sendMessage(st, null, false);
	}

	public void confirmMatch(String tableId, boolean accept, boolean discardPopup) {
		listenerStartRequest(false);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "ConfirmMatch");
		// TableId is optional here; both flags are always sent.
		if (tableId != null) {
			st.put("TableId", tableId);
		}
		st.put("Accept", String.valueOf(accept));
		st.put("DiscardPopup", String.valueOf(discardPopup));

		sendMessage(st, null, false);
	}
	
	/**
	 * The category is always sent, even when it is 0 or negative, unlike findMatch; waits
	 * synchronously for TABLE_INFO.
	 */
	public void findTourSeat(int tourCategory, String buddyId) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "FindTourSeat");
		st.put("TableCategory", String.valueOf(tourCategory));
		if(buddyId != null)
			st.put("BuddyId", buddyId);
		
		sendMessage(st, EnumWrapper.DataTypes.TABLE_INFO, true);
	}
	
	// Searching for an opponent
	public void findMatch(int tourCategory, String buddyId) {
		listenerStartRequest(true);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "FindMatch");
		// A category of 0 or less leaves TableCategory out of the request.
		if(tourCategory > 0) {
			st.put("TableCategory", String.valueOf(tourCategory));
		}
		if(buddyId != null)
			st.put("BuddyId", buddyId);
		
		// The reply is FIND_MATCH, which parseData turns into a MatchRequestData.
		sendMessage(st, EnumWrapper.DataTypes.FIND_MATCH, true);
	}

	public void leaveTable(String tableId) {
		listenerStartRequest(false);
		StringProtocol st = new StringProtocol();
		st.put("~Type", "LeaveTable");
		if (tableId != null)
			st.put("TableId", tableId);

		// The leave message is built and sent before the client data is cleared.
		sendMessage(st, null, false);
		setClientData(null);
	}

	/**
	 * The board position goes out as a decimal string; the result arrives later as a Fire action
	 * inside a GameUpdate.
	 */
	public void fire(int position) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "Fire");
		st.put("Position", Integer.toString(position));

		sendMessage(st, null, false);

	}

	/**
	 * The action text is sent as given, with no expected reply type.
	 */
	public void doubleAction(String action) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "Double");
		st.put("Action", action);

		sendMessage(st, null, false);

	}

	public void say(String txt) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", "Say");

		st.put("Message", txt);

		// Sent asynchronously while naming CHAT_MESSAGE as the expected type.
		sendMessage(st, EnumWrapper.DataTypes.CHAT_MESSAGE, false);
	}

	
	/**
	 * Factory the base class uses for settings messages; the empty prefix makes keys be read from
	 * the top level of the message.
	 */
	@Override
	protected GameSettingsGenData createGameSettings(StringProtocol st)
			throws Exception {
		return new GameSettingsData(st, "", getEnumWrapper("GameSettings"));
	}

	@Override
	protected ServerErrorGenData createServerError(StringProtocol st)
			throws Exception {
		return new ServerErrorData(st, "", getEnumWrapper("ServerError"));
	}

	/**
	 * Unlike the two factories above, the caller supplies the key prefix, so a popup can be read
	 * from inside a larger message.
	 */
	@Override
	protected PopUpGenData createServerPopupData(StringProtocol st, String prefix)
			throws Exception {
		return new PopupData(st, prefix, getEnumWrapper("ServerPopup"));
	}	

    /**
     * The three createButton overloads build ButtonData from a protocol message, from a named
     * action, or from an enum action with a size.
     */
    @Override
    public ButtonGenData createButton(StringProtocol stringProtocol, String prefix) throws Exception {
        return new ButtonData(stringProtocol, prefix);
    }

    @Override
    public ButtonGenData createButton(Action action, String name, String text) {
        return new ButtonData(action, name, text);
    }

    @Override
    public ButtonGenData createButton(Enum<?> action, int size, String text) {
        return new ButtonData(action, size, text);
    }

    /**
     * Parses one incoming message into DataObjects appended to tList and returns its data type.
     * Wrapper kind 0 goes to the base parser, kind 1 is handled here, and any other kind raises a
     * ProtocolException.
     */
    @Override
    protected Enum<?> parseData(StringProtocol stringProtocol, EnumWrapperGen eb, ArrayList<DataObject> tList) throws Exception {
        Enum<?> retVal = null;
        if (eb.getType() == 0) {
            retVal = super.parseData(stringProtocol, eb, tList);
        } else if (eb.getType() == 1) {
            // For kind 1 the wrapper's enum is this game's DataTypes, which the switch below
            // relies on.
            retVal = (EnumWrapper.DataTypes) eb.getEnum();
            // Set only by the list cases; when non-null the list body is parsed after the switch.
            String listName = null;
            switch ((EnumWrapper.DataTypes) retVal) {
                case LOTTERY_DRAW:
                    tList.add(new LotteryDrawData(stringProtocol, "", eb));
                    break;

                case BUDDY_UPDATE:
                    tList.add(new BuddyUpdateData(stringProtocol, "", getEnumWrapper("BuddyUpdate")));
                    break;
                    
                case BUDDY_REQUEST_DELIVERY:
                    tList.add(new BuddyRequestDeliveryData(stringProtocol, "", getEnumWrapper("RequestDelivery")));
                    break;
				// The MatchRequestData is built from the top level of the message, with no prefix.
				case FIND_MATCH:
					MatchRequestData fosd = new MatchRequestData(stringProtocol, "", getEnumWrapper("FindMatch"));
					tList.add(fosd);
					break;
					
				case TABLE_INFO:
					
                    // Table fields are read under the "Table." prefix, for example "Table.Id" and
                    // "Table.Players.~Count".
                    TableData tableData = new TableData(stringProtocol, "Table.", getEnumWrapper("Table"));
					tList.add(tableData);
					// Remembered so later GameUpdate messages can be checked against this table.
					this.lastTableId = tableData.tableId;
					// Parse Game Actions like BoardSelection StartGame...
					String pref = "Actions";
	                // The number of embedded actions comes from "Actions.~Count"; each action then
	                // uses its own prefix. Example: a count of 2 gives "Actions0." and
	                // "Actions1.".
	                int counter = stringProtocol.getKeyInt(pref + "." + "~Count", true);
	                for (int i = 0; i < counter; i++) {
	                    // Table actions are parsed with the flag false, while GameUpdate and
	                    // StartGame pass true.
	                    parseGameAction(stringProtocol, pref + "" + i + ".", false, tList);
	                }
					break;
                case GAME_UPDATE: {
                    // No filtering is done until a TableInfo has set lastTableId.
                    if (lastTableId != null) {
                        String tablId = stringProtocol.getKeyString("TableId", false);
                        // An update naming another table is dropped online: the break leaves the
                        // switch with nothing added, yet GAME_UPDATE is still returned. Example:
                        // last table "A", update for "B", offline mode off, so no objects. In
                        // offline mode it is kept.
                        if (tablId != null && !tablId.equals(this.lastTableId) && !IAppSettings.OFFLINE_MODE) {
                            break;
                        }
                    }
                    // Reuses the pref variable from the TABLE_INFO case, which is in scope across
                    // the switch.
                    pref = "Actions";
                    int c = stringProtocol.getKeyInt(pref + "." + "~Count", true);
                    for (int i = 0; i < c; i++) {
                        parseGameAction(stringProtocol, pref + i + ".", true, tList);
					}
					break;
				}
				// Chat messages are read from the top level of the message, with no prefix.
				case CHAT_MESSAGE: 
					tList.add(new ChatMessageData(stringProtocol, "", getEnumWrapper("ChatMessage")));
					break;
				case START_GAME: 
					// Save Connection data to enable Reconnect feature
					StartGameData startGameData = new StartGameData(stringProtocol, "", getEnumWrapper("StartGame"));
					// A bare PRE_START_GAME marker goes into the list just before the
					// StartGameData, so consumers see it first.
					tList.add(new DataObject(new EnumWrapper(EnumWrapper.DataTypes.PRE_START_GAME)));
					tList.add(startGameData);
					pref = "Actions";
					int c = stringProtocol.getKeyInt(pref + "." + "~Count", true);
					for (int i = 0; i < c; i++) {
						parseGameAction(stringProtocol, pref + i + ".", true, tList);
					}
					// Runs after the start data and its actions have been parsed.
					saveConnectionData();
					break;

				// ClearTable and LeaveTable carry no own fields and are passed on as plain
				// DataObjects built from the message.
				case CLEAR_TABLE:
					tList.add(new DataObject (stringProtocol, "", getEnumWrapper("ClearTable")));
					break;
				case GOODS_DELIVERY:
					tList.add(new GoodsDeliveryData(stringProtocol, "", getEnumWrapper("GoodsDelivery")));
					break;
				case PLAYER_INFO:
					tList.add(new PlayerInfoData(stringProtocol, "", getEnumWrapper("PlayerInfo")));
					break;
				case LEAVE_TABLE:
					tList.add(new DataObject (stringProtocol, "", getEnumWrapper("LeaveTable")));
					break;
				// The two list types here only record a list name; parseList reads the entries
				// after the switch.
				case LIST_TOUR_TYPES :
					listName = "TourTypes";
					break;
				case LIST_TOUR_TABLES :
					listName = "TourTables";
					break;
				// Any other kind 1 type, for example TABLE or SIT_ON_TABLE, is rejected here even
				// though it is in the type table.
				default: {
					throw new ProtocolException("type = " + retVal, " no such message type");
				}
			}
			// The name is resolved again through getEnumWrapper, so "TourTables" reaches parseList
			// as LIST_TOUR_TABLES.
			if (listName != null) {
				parseList(stringProtocol, getEnumWrapper(listName), tList);
			}
		} else {
			throw new ProtocolException("type = " + eb.getEnum(), " no such message type");
		}
		return retVal;
	}

	/**
	 * Table id from the most recent TableInfo; only parseData writes it and only the GameUpdate
	 * filter reads it.
	 */
	private String lastTableId = null;
	@Override
	protected boolean sendOfflineMessages(String type) {
		// The base class gets the first chance; returning true there skips every local canned
		// reply.
		if (!super.sendOfflineMessages(type)) {
			// Each matched request type sends one or more fixed server messages through
			// sendTestMessage; the branch returns true unless it states otherwise.
			if (type.equals("GetPlayerInfo")) {
				sendTestMessage("~Type=PlayerInfo|Id=0a42bd07-053b-4a4a-85f4-2fdfdbbc55bc|Name="
						+ "demo9\n\n\n&***abcd" + "|ImageUrl=Avatars/avatar_female2_big.png"
						+ "|Balance=61640|Experience=1727|Rank=6|GamesPlayed=13|GamesWon=13" +
						"|WinPrecentage=100|Status=2|LastAchievement.Url=Goods/CoolStuff/US-hat_small.png" +
						"|LastAchievement.Description=Sargeant|MUId=1316955304246_40|MUIdServerIn=1316937330856" +
						"|MUIdServerOut=1316937330858|MUIdServerAlazBeginOut=1316937330858");
			} else if (type.equals("FindTourSeat")) {
				sendTestMessage("~Type=TableInfo|Table.Name=Tour 100100|Table.Id=2660|Table.GameType=1|"
						+ "Table.Players0.PlayerAtSeat.SeatId=0|Table.Players0.PlayerAtSeat.PlayerId=0a42bd07-053b-4a4a-85f4-2fdfdbbc55bc" +
						"|Table.Players0.Name=demo9\n\n\n&***abcd|Table.Players0.Balance=0|Table.Players0.Rank=10" +
						"|Table.Players0.ImageUrl=Avatars/avatar_female2_small.png|Table.Players1.PlayerAtSeat.SeatId=1" +
						"|Table.Players1.PlayerAtSeat.PlayerId=f955425c-4f18-4aeb-b830-594ff338f567|Table.Players1.Name=RoboMate" +
						"|Table.Players1.Balance=0|Table.Players1.Rank=10|Table.Players1.ImageUrl=Avatars/avatar_robot2_small.png" +
						"|Table.Prize=0|Table.IsGame=False|Table.Players.~Count=2" +
						"|Actions0.~ActionType=BoardSelection|Actions0.Board0.Id=0|Actions0.Board0.Ships=0_5_58,0_4_28,1_3_1,1_2_19,1_2_5" +
						"|Actions0.Board1.Id=1|Actions0.Board1.Ships=0_5_41,0_4_17,0_3_51,1_2_54,0_2_48|Actions0.Board2.Id=2|Actions0.Board2.Ships=1_5_29," +
						"0_4_2,0_3_20,0_2_12,1_2_33|Actions0.Board3.Id=3|Actions0.Board3.Ships=1_5_0,1_4_28,1_3_45,0_2_54,1_2_13" +
						"|Actions0.Board4.Id=4|Actions0.Board4.Ships=1_5_9,1_4_10,0_3_59,0_2_52,1_2_42" +
						"|Actions0.Board5.Id=5|Actions0.Board5.Ships=0_5_16,1_4_23,1_3_28,0_2_52,1_2_32" +
						"|Actions0.Board6.Id=6|Actions0.Board6.Ships=0_5_26,0_4_50,1_3_8,0_2_0,0_2_43" +
						"|Actions0.Board7.Id=7|Actions0.Board7.Ships=1_5_9,1_4_7,1_3_30,0_2_42,0_2_52" +
						"|Actions0.Board8.Id=8|Actions0.Board8.Ships=1_5_15,0_4_42,0_3_10,1_2_17,0_2_19" +
						"|Actions0.Board9.Id=9|Actions0.Board9.Ships=0_5_35,0_4_56,1_3_8,1_2_18,1_2_1" +
						"|Actions0.Board10.Id=10|Actions0.Board10.Ships=1_5_12,0_4_0,1_3_29,0_2_46,0_2_4" +
						"|Actions0.Board11.Id=11|Actions0.Board11.Ships=0_5_8,0_4_43,0_3_16,1_2_39,1_2_25" +
						"|Actions0.Board12.Id=12|Actions0.Board12.Ships=1_5_22,0_4_10,1_3_45,0_2_34,0_2_18" +
						"|Actions0.Board13.Id=13|Actions0.Board13.Ships=0_5_49,1_4_13,1_3_40,0_2_57,0_2_45" +
						"|Actions0.Board14.Id=14|Actions0.Board14.Ships=1_5_24,0_4_52,1_3_23,1_2_10,0_2_35" +
						"|Actions0.Board15.Id=15|Actions0.Board15.Ships=0_5_2,0_4_41,0_3_8,0_2_45,0_2_19" +
						"|Actions0.Board16.Id=16|Actions0.Board16.Ships=1_5_19,0_4_58,0_3_21,0_2_37,1_2_8" +
						"|Actions0.Board17.Id=17|Actions0.Board17.Ships=0_5_19,1_4_26,1_3_0,0_2_3,0_2_35" +
						"|Actions0.Board18.Id=18|Actions0.Board18.Ships=1_5_30,1_4_4,1_3_42,1_2_32,0_2_43" +
						"|Actions0.Board19.Id=19|Actions0.Board19.Ships=0_5_34,1_4_0,0_3_1,1_2_25,1_2_23" +
						"|Actions0.Board.~Count=20" + 
						"|Actions1.~ActionType=GameStatus|Actions1.EndActionTime=1316937342513|Actions1.ActionTime=20" +
						"|Actions.~Count=2" +
						"|MUId=1316955294733_37|MUIdServerIn=1316937321354|MUIdServerOut=1316937321523|MUIdServerAlazBeginOut=1316937321523");
			}  else if (type.equals("FindMatch")) {
				// Two replies are sent in this order, a FindMatch and then a TableInfo, so the
				// search step is parsed before the table arrives.
				sendTestMessage("~Type=FindMatch|TableCategory=1|Text=Searching for an opponent|Type=10|TableId=2660" +
						"|Buttons.~Count=1|Buttons0.Action=LeaveTable|Buttons0.Text=Cancel|Buttons0.Param1=2660" +
						"|MUId=1318147689934_7|MUIdServerIn=1318129686711|MUIdServerOut=1318129686729|MUIdServerAlazBeginOut=1318129686729");
				sendTestMessage("~Type=TableInfo|Table.Name=Tour 100100|Table.Id=2660|Table.GameType=1|Table.Players0.PlayerAtSeat.SeatId=0" +
						"|Table.Players0.PlayerAtSeat.PlayerId=0a42bd07-053b-4a4a-85f4-2fdfdbbc55bc" +
						"|Table.Players0.Name=demo9\n\n\n&***abcd" + "|Table.Players0.Balance=0" +
						"|Table.Players0.Rank=10|Table.Players0.ImageUrl=Avatars/avatar_female2_small.png" + "|Table.Players1.PlayerAtSeat.SeatId=1" +
						"|Table.Players1.PlayerAtSeat.PlayerId=f955425c-4f18-4aeb-b830-594ff338f567|Table.Players1.Name=RoboMate|Table.Players1.Balance=0" +
						"|Table.Players1.Rank=10|Table.Players1.ImageUrl=Avatars/avatar_robot2_small.png|Table.Prize=0|Table.IsGame=False|Table.Players.~Count=2" +
						"|Actions0.~ActionType=BoardSelection|Actions0.Board0.Id=0|Actions0.Board0.Ships=0_5_58,0_4_28,1_3_1,1_2_19,1_2_5" +
						"|Actions0.Board1.Id=1|Actions0.Board1.Ships=0_5_41,0_4_17,0_3_51,1_2_54,0_2_48|Actions0.Board2.Id=2|Actions0.Board2.Ships=1_5_29" +
						",0_4_2,0_3_20,0_2_12,1_2_33|Actions0.Board3.Id=3|Actions0.Board3.Ships=1_5_0,1_4_28,1_3_45,0_2_54,1_2_13" +
						"|Actions0.Board4.Id=4|Actions0.Board4.Ships=1_5_9,1_4_10,0_3_59,0_2_52,1_2_42|Actions0.Board5.Id=5|Actions0.Board5.Ships=0_5_16" +
						",1_4_23,1_3_28,0_2_52,1_2_32|Actions0.Board6.Id=6|Actions0.Board6.Ships=0_5_26,0_4_50,1_3_8,0_2_0,0_2_43|Actions0.Board7.Id=7" +
						"|Actions0.Board7.Ships=1_5_9,1_4_7,1_3_30,0_2_42,0_2_52|Actions0.Board8.Id=8|Actions0.Board8.Ships=1_5_15,0_4_42,0_3_10,1_2_17,0_2_19" +
						"|Actions0.Board9.Id=9|Actions0.Board9.Ships=0_5_35,0_4_56,1_3_8,1_2_18,1_2_1|Actions0.Board10.Id=10|Actions0.Board10.Ships=1_5_12," +
						"0_4_0,1_3_29,0_2_46,0_2_4|Actions0.Board11.Id=11|Actions0.Board11.Ships=0_5_8,0_4_43,0_3_16,1_2_39,1_2_25" +
						"|Actions0.Board12.Id=12|Actions0.Board12.Ships=1_5_22,0_4_10,1_3_45,0_2_34,0_2_18|Actions0.Board13.Id=13|Actions0.Board13.Ships" +
						"=0_5_49,1_4_13,1_3_40,0_2_57,0_2_45|Actions0.Board14.Id=14|Actions0.Board14.Ships=1_5_24,0_4_52,1_3_23,1_2_10,0_2_35" +
						"|Actions0.Board15.Id=15|Actions0.Board15.Ships=0_5_2,0_4_41,0_3_8,0_2_45,0_2_19|Actions0.Board16.Id=16|Actions0.Board16.Ships" +
						"=1_5_19,0_4_58,0_3_21,0_2_37,1_2_8|Actions0.Board17.Id=17|Actions0.Board17.Ships=0_5_19,1_4_26,1_3_0,0_2_3,0_2_35" +
						"|Actions0.Board18.Id=18|Actions0.Board18.Ships=1_5_30,1_4_4,1_3_42,1_2_32,0_2_43|Actions0.Board19.Id=19|Actions0.Board19.Ships" +
						"=0_5_34,1_4_0,0_3_1,1_2_25,1_2_23" +
						"|Actions0.Board.~Count=20|Actions1.~ActionType=GameStatus|Actions1.EndActionTime=1316937342513|Actions1.ActionTime=20|Actions.~Count=2" +
						"|MUId=1316955294733_37|MUIdServerIn=1316937321354|MUIdServerOut=1316937321523|MUIdServerAlazBeginOut=1316937321523");
			} else if (type.equals("SelectBoard")) {
				// This reply is a GameUpdate with several actions in one message.
				sendTestMessage("~Type=GameUpdate|TableId=3008|GameType=1|Actions0.~ActionType=StandUp|Actions0.PlayerAtSeat" +
						".SeatId=1|Actions0.PlayerAtSeat.PlayerId=fa7eafa7-3cad-469a-9406-b189d2711d63|Actions1.~ActionType=EndGame" +
						"|Actions1.Type=1|Actions1.Title=VICTORY|Actions1.Subtitle=You have won 500 Battle coins" +
						"|Actions1.Buttons.~Count=0|Actions1.EntryFee=1000|Actions1.Won=True|Actions2.~ActionType=GamePopup" +
						"|Actions2.Title=Congratulations!|Actions2.Message=You have reached the next level and earned a bonus of " +
						"1,000 Battle coins!|Actions2.Type=2|Actions2.Buttons.~Count=0|Actions.~Count=3|MUIdServerAlazBeginOut=1321410250070");
			} else if (type.equals("Fire")) {
				// A RequestDelivery is sent first, then a GameUpdate carrying fire, end-game and
				// popup actions.
				sendTestMessage("~Type=RequestDelivery|From.PlayerId=0a42bd07-053b-4a4a-85f4-2fdfdbbc55bc" + "|From.SeatId=0" +
						"|ToPlayer.PlayerId=f955425c-4f18-4aeb-b830-594ff338f567|ToPlayer.SeatId=1|MUIdServerAlazBeginOut=1316938811516");
				sendTestMessage("~Type=GameUpdate|TableId=2860|GameType=1" +
						"|Actions0.~ActionType=Fire|Actions0.Shooter.SeatId=1|Actions0.Shooter.PlayerId=fa7eafa7-3cad-469a-9406-b189d2711d63" +
						"|Actions0.Hit=12_1|Actions0.SunkShip=0_5_8" +
						"|Actions1.~ActionType=EndGame|Actions1.Type=1|Actions1.Title=Congratulations General" +
						"|Actions1.Subtitle=You have won the battle and are awarded with the prize of 2,000" +
						"|Actions1.Text=Would you like to battle again?|Actions1.Buttons.~Count=0" +
						"|Actions1.EntryFee=4000|Actions2.~ActionType=GamePopup|Actions2.Title=Congratulations!" +
						"|Actions2.Message=You have reached the next level and earned a bonus of 600 Battle coins!" +
						"|Actions2.Type=2|Actions2.Buttons.~Count=0|Actions.~Count=3|MUIdServerAlazBeginOut=1318152800909");
			} else if (type.equals("Say")) {
				sendTestMessage("~Type=ChatMessage|Sender=Sam|Message=So cool|Color=-11776");
			} else if (type.equals("Double")) {
				sendTestMessage("~Type=GameUpdate|TableId=2660|GameType=1" +
						"|Actions0.~ActionType=GamePopup|Actions0.Title=Double Challenge" +
						"|Actions0.Subtitle=llllllll has requested to double the game to 2,000" +
						"|Actions0.Message=Rejecting the challenge will cause an automatic forfeit of the game." +
						"|Actions0.Type=1|Actions0.Buttons.~Count=2|Actions0.Buttons0.Action=Accept|Actions0.Buttons0.Text=Accept" +
						"|Actions0.Buttons1.Action=Reject|Actions0.Buttons1.Text=Reject" +
						"|Actions1.~ActionType=GameStatus|Actions1.CurrentPlayer.SeatId=1" +
						"|Actions1.CurrentPlayer.PlayerId=d8c5166e-2fc8-40e5-88a6-8a99082f907e|Actions1.ActiveBoardSeat=0" +
						"|Actions1.EndActionTime=1314707210137|Actions1.ActionTime=20|Actions2.~ActionType=StartTurn|Actions2.TurnActions=9" +
						"|Actions.~Count=3");
			} else if (type.equals("SendGoods")) {
				// This branch returns false after sending its reply, the same result as for an
				// unmatched type.
				sendTestMessage("~Type=GoodsDelivery|From.SeatId=1|From.PlayerId=5374dfd4-9722-4fba-8ce8-2e8abc779c91" + "|" +
						"GoodsUrl=test|ToPlayers.~Count=1|ToPlayers0.SeatId=1|ToPlayers0.PlayerId=5374dfd4-9722-4fba-8ce8-2e8abc779c91");
				return false;
			}else {
				// Request types with no canned reply report false.
				return false;
			}
		}
		return true;
	}

	/**
	 * The base class is tried first; only the "TourTables" list has a local canned reply.
	 */
	@Override
	protected boolean sendOfflineListMessages(String type) {
		if (super.sendOfflineListMessages(type)) {
			return true;
		}
		// The reply uses the list layout parseList reads: entries under "Elements0." and so on,
		// with "Elements.~Count" giving their number.
		if (type.equals("TourTables")) {
			sendTestMessage("~Type=List|~Name=TourTables|Elements.ListCode=1|Elements0.Name=Tour 1|Elements0.TableCategory=1" +
					"|Elements0.SmallBlind=10|Elements0.BigBlind=20|Elements0.Prize=40|Elements0.Cost=20|Elements0.HouseFee=0" +
					"|Elements0.StartCost=5|Elements1.Name=Tour 2|Elements1.TableCategory=2|Elements1.SmallBlind=10|Elements1.BigBlind=20" +
					"|Elements1.Prize=2000|Elements1.Cost=1000|Elements1.HouseFee=0|Elements1.StartCost=250" +
					"|Elements2.Name=Tour 3|Elements2.TableCategory=3|Elements2.SmallBlind=10|Elements2.BigBlind=20" +
					"|Elements2.Prize=8000|Elements2.Cost=4000|Elements2.HouseFee=0|Elements2.StartCost=1000" +
					"|Elements3.Name=Tour 4|Elements3.TableCategory=4|Elements3.SmallBlind=10|Elements3.BigBlind=20" +
					"|Elements3.Prize=20000|Elements3.Cost=10000|Elements3.HouseFee=0|Elements3.StartCost=2500|Elements4.Name=Tour 5" +
					"|Elements4.TableCategory=5|Elements4.SmallBlind=10|Elements4.BigBlind=20|Elements4.Prize=100000|Elements4.Cost=50000" +
					"|Elements4.HouseFee=0|Elements4.StartCost=12500|Elements5.Name=Tour 6|Elements5.TableCategory=6|Elements5.SmallBlind=10" +
					"|Elements5.BigBlind=20|Elements5.Prize=400000|Elements5.Cost=200000|Elements5.HouseFee=0|Elements5.StartCost=50000" +
					"|Elements.Title=Universal Battles|Elements.~TotalList=6|Elements.~Count=6" +
					"|MUId=1318147307946_6|MUIdServerIn=1318129304715|MUIdServerOut=1318129304716|MUIdServerAlazBeginOut=1318129304716");
		}
		// Any type the base class did not handle returns false, including after the TourTables
		// reply is sent.
		return false;
	}
	
	// Helper method to parse game actions
	protected void parseGameAction(StringProtocol stringProtocol, String prefix, boolean addPreStarAnimation_Actions, ArrayList<DataObject> tList) throws Exception {
		// Parse Game Actions like BoardSelection StartGame...
		String actionStrType = stringProtocol.getKeyString(prefix + "~ActionType", true);
		// The action name uses the same table as whole messages, so "BoardSelection" and
		// "BoardFormations" both end up as BOARD_SELECTION.
		EnumWrapper act = (EnumWrapper)getEnumWrapper(actionStrType);
		// With no wrapper for the action name, the action is skipped without adding anything or
		// throwing.
		if (act != null) {
			EnumWrapper.DataTypes actionDataType = (EnumWrapper.DataTypes)act.getEnum();
			switch (actionDataType) {
				case FIRE:
					tList.add(new FireData(stringProtocol, prefix, getEnumWrapper("Fire")));	
					break;
					
				case UPDATE_TABLE_BALANCE:
					tList.add(new UpdateTableBalance(stringProtocol, prefix, getEnumWrapper("UpdateTableBalance")));	
					break;

				case GAME_POPUP:
					tList.add(new PopUpGenData(stringProtocol, prefix, getEnumWrapper("GamePopup")));	
					break;
				case START_TURN:
					tList.add(new StartTurnData(stringProtocol, prefix, getEnumWrapper("StartTurn")));
					break;

                case GAME_MESSAGE:
                    tList.add(new GameMessage(stringProtocol, prefix, getEnumWrapper("GameMessage")));
                    break;

                case BOARD:
                    tList.add(new BoardData(stringProtocol, prefix, getEnumWrapper("Board")));
                    break;

                case GAME_NEWS:
                    tList.add(new GameNews(stringProtocol, prefix, getEnumWrapper("GameNews")));
                    break;
				        
                case GAME_STATUS: 
                    // Built under the action's own prefix, for example "Actions1.".
                    GameStatusData gd = new GameStatusData(stringProtocol, prefix, getEnumWrapper("GameStatus"));
                    // Update the time left by the delta time
                    gd.endActionTime += AppManager.getInstance().getDB().serverDeltaTime;
					tList.add(gd);
					break;
                case BET_OPTIONS: 
                    tList.add(new BetOptionsData(stringProtocol, prefix, getEnumWrapper("BetOptions")));
                    break;
                    
				case END_GAME: 
					tList.add(new EndGameData(stringProtocol, prefix, getEnumWrapper("EndGame")));
					break;
				case PLAYER_SIT: 
					// Player fields sit one level deeper, under prefix plus "Player.", for example
					// "Actions0.Player.".
					tList.add(new PlayerData(stringProtocol, prefix + "Player." , getEnumWrapper("Player")));
					break;	
				case STAND_UP:
					// Stand-up data sits under prefix plus "PlayerAtSeat.", for example
					// "Actions0.PlayerAtSeat.SeatId".
					tList.add(new PlayerAtSeatData(stringProtocol, prefix + "PlayerAtSeat." , getEnumWrapper("StandUp")));
					break;
				case BOARD_SELECTION:
					tList.add(new BoardSelectionData(stringProtocol, prefix , getEnumWrapper("BoardSelection")));
					break;
				// A known wrapper whose type has no action case, such as TABLE_INFO, raises a
				// ProtocolException that names GameUpdate.
				default:
					throw new ProtocolException("GameUpdate", "no such action = " + actionDataType);
			}
		}		
	}
	
	/**
	 * Turns a list message into one DataObjectList added to tList. Wrapper kind 0 goes to the base
	 * parser; for this game's types the list object reads its count, and an array of that size is
	 * filled from prefixes "Elements0.", "Elements1." and so on.
	 */
	@Override
	protected void parseList(StringProtocol st, EnumWrapperGen ew, ArrayList<DataObject> tList) throws Exception {
		if(ew.getType() == 0) {
			super.parseList(st, ew, tList);
			return ;
		}
		
		EnumWrapper.DataTypes type = (EnumWrapper.DataTypes) ew.getEnum();
		// A wrapper without an enum adds nothing and raises no error.
		if (type == null) {
			return;
		}
		DataObjectList dola = null;
		// Every list case reads its entries under this prefix. Example: a count of 6 gives
		// "Elements0." to "Elements5.".
		String pref = "Elements";
		switch (type) {
			case LIST_PLAYER_INFO: 
				// The list object is built first because its count sets the size of the entry
				// array.
				dola = new DataObjectList(st,ew);
				((DataObjectList) dola).list = new PlayerInfoListCategoryData[dola.count];
				for (int i = 0; i < dola.list.length; i++) {
					// Entries are created with a null wrapper; only the enclosing list carries a
					// type.
					dola.list[i] = new PlayerInfoListCategoryData(st, pref + i + ".", null);
				}
				tList.add(dola);
				break;
			case LIST_TOUR_TYPES:
                dola = new DataObjectList(st,ew);
                ((DataObjectList) dola).list = new TourTypeData[dola.count];
                for (int i = 0; i < dola.list.length; i++) {
                    dola.list[i] = new TourTypeData(st, pref + i + ".", null);
                }
                tList.add(dola);
                break;
			case LIST_TOUR_TABLES: 
				// Tour tables use the TourTablesListData subclass for the list object; the entries
				// are filled in the same way as the other lists.
				dola = new TourTablesListData(st,ew);
				((DataObjectList) dola).list = new TourTableHeaderData[dola.count];
				for (int i = 0; i < dola.list.length; i++) {
					dola.list[i] = new TourTableHeaderData(st, pref + i + ".", null);
				}
				tList.add(dola);
				break;
			case LIST_PLAY_WITH_FRIENDS:
				dola = new DataObjectList(st,ew);
				((DataObjectList) dola).list = new PlayWithFriendListData[dola.count];
				for (int i = 0; i < dola.list.length; i++) {
					dola.list[i] = new PlayWithFriendListData(st, pref + i + ".", null);
				}
				tList.add(dola);
				break;
			// Any other type, including LIST_TABLES, raises a ProtocolException.
			default:
				throw new ProtocolException("parseList", "no such action = " + type);
		}
	}
	
}
