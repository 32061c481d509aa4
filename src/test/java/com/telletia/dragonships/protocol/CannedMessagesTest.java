/*
 * Runs the application API offline under Robolectric and checks the objects its canned replies
 * become. A second ApplicationAPI records each message passed to sendTestMessage and still hands
 * it to the normal handling. A subscribed listener queues every DataObject it receives. Each test
 * makes one API request, then takes typed objects off the queue with next, in the order the
 * replies produce them. setUp must prepare the app's DB and API before the test API, and tearDown
 * disposes both APIs and turns offline mode off again.
 */
package com.telletia.dragonships.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.telletia.dragonships.Data.BoardSelectionData;
import com.telletia.dragonships.Data.BuddyRequestDeliveryData;
import com.telletia.dragonships.Data.FireData;
import com.telletia.dragonships.Data.GameStatusData;
import com.telletia.dragonships.Data.MatchRequestData;
import com.telletia.dragonships.Data.PopupData;
import com.telletia.dragonships.Data.TableData;
import com.telletia.dragonships.application.AppManager;
import com.telletia.infra.application.IAppSettings;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.protocol.IProtocolListener;
import com.telletia.infra.protocol.dataobjects.AccountInfoData;
import com.telletia.infra.protocol.dataobjects.DataObject;

/**
 * The API's offline replies (the first commit's canned wire text) go through its own response
 * path to a subscribed listener, as the screens receive them.
 */
@RunWith(RobolectricTestRunner.class)
public class CannedMessagesTest {
	/**
	 * The listener fills this queue and next drains it, waiting up to 5 s for each object.
	 */
	private final LinkedBlockingQueue<DataObject> got = new LinkedBlockingQueue<DataObject>();
	/**
	 * The wire text of each canned reply, in send order; the last entry is read back after fire.
	 */
	private final List<String> canned = new ArrayList<String>();
	private AppManager app;
	private ApplicationAPI api;

	@Before
	public void setUp() {
		// A static switch: it must be set before the inits so that requests are answered with
		// canned text, and tearDown clears it so later tests start online.
		IAppSettings.OFFLINE_MODE = true;
		app = (AppManager) RuntimeEnvironment.getApplication();
		// Order matters: preInit, then the DB, then the app's own API, all before the test API
		// below is built.
		app.preInit();
		app.getDB().init();
		app.getApi().init();
		// Calling super after recording keeps each canned reply on the API's real parsing path.
		api = new ApplicationAPI() {
			@Override
			public void sendTestMessage(String message) {
				canned.add(message);
				super.sendTestMessage(message);
			}
		};
		api.init();
		api.subscribeListener(new IProtocolListener() {
			public boolean dataObjectReceiver(DataObject data) { got.add(data); return true; }
			public void protocolProblem(String message, int code) { }
			public void startRequest(boolean isSynchronic, String message) { }
			public void stopRequest() { }
		});
	}

	@After
	public void tearDown() {
		// The APIs are stopped but the app is kept, since a reply may still be in parsing.
		api.onDispose();
		app.getApi().onDispose();
		IAppSettings.OFFLINE_MODE = false;
	}

	/**
	 * A poll that times out gives null, which fails isInstance, so a missing reply and a reply out
	 * of order both fail and name the expected type and what arrived.
	 */
	private <T> T next(Class<T> type) throws InterruptedException {
		DataObject data = got.poll(5, TimeUnit.SECONDS);
		assertTrue("expected " + type.getSimpleName() + ", got " + data, type.isInstance(data));
		return type.cast(data);
	}

	@Test
	public void loginGivesAccountAndPopups() throws Exception {
		// The offline login is expected to yield the account first, then three popups in a fixed
		// order.
		api.login("player", "secret", 0, false);
		AccountInfoData account = next(AccountInfoData.class);
		assertEquals("79c6314c-c8c7-4b17-ad86-6bfbdb889942", account.accountId);
		assertEquals("Sample Player", account.name);
		assertEquals("25%", account.registrationProccess);
		assertEquals(100, account.upperExperienceLevel);
		// The login reply also stores the balance (3000) and the game server name in the DB.
		assertEquals(3000, app.getDB().getAccountBalance());
		assertEquals("Server 1", app.getDB().getGameServerDisplayName());

		PopupData bonus = next(PopupData.class);
		assertEquals("You have won", bonus.title);
		assertEquals("Come back tomorrow for more coins!", bonus.message);
		assertEquals(1, bonus.type);
		// Only the subtitle of the second popup is checked.
		assertEquals(" 500 In-Game coins", next(PopupData.class).subtitle);
		PopupData passed = next(PopupData.class);
		assertEquals(PopupData.POPUP_TYPE_PASS_FRIEND, passed.type);
		assertEquals("You have passed 'yyyyy' on the leader board", passed.message);
		assertEquals("Avatars/default_small.png", passed.imageUrl);
	}

	@Test
	public void findMatchGivesTableThenFireHitsAndSinks() throws Exception {
		// findMatch is expected to deliver MatchRequestData, TableData, BoardSelectionData and
		// GameStatusData, in that order.
		api.findMatch(1, null);
		MatchRequestData search = next(MatchRequestData.class);
		assertEquals(MatchRequestData.MATCH_TYPE_SEARCHING, search.type);
		assertEquals("2660", search.tableId);

		TableData table = next(TableData.class);
		assertEquals("2660", table.tableId);
		assertFalse(table.isGame);
		// A name holding newlines and symbols comes through unchanged.
		assertEquals("demo9\n\n\n&***abcd", table.players[0].name);
		assertEquals("RoboMate", table.players[1].name);
		assertEquals(1, table.players[1].playerAtSeat.seatId);
		assertEquals("f955425c-4f18-4aeb-b830-594ff338f567", table.players[1].board.playerId);
		BoardSelectionData selection = next(BoardSelectionData.class);
		assertEquals(20, selection.boards.length);
		assertEquals(19, selection.boards[19].id);
		// Board 0's five ships, joined by getShipsString into one comma-separated string.
		assertEquals("0_5_58,0_4_28,1_3_1,1_2_19,1_2_5", selection.boards[0].getShipsString());
		assertEquals(20, next(GameStatusData.class).actionTime);

		api.fire(12);
		BuddyRequestDeliveryData delivery = next(BuddyRequestDeliveryData.class);
		assertEquals("0a42bd07-053b-4a4a-85f4-2fdfdbbc55bc", delivery.from.playerId);
		assertEquals(1, delivery.toPlayer.seatId);
		// The canned GameUpdate's EndGame action lacks the mandatory Won key, so the whole message
		// is refused; its Fire action is read here through the API's own action parser.
		ArrayList<DataObject> actions = new ArrayList<DataObject>();
		// The last recorded message is the GameUpdate answering fire; the action stored under the
		// "Actions0." key prefix is parsed into the list.
		api.parseGameAction(StringProtocol.parse(canned.get(canned.size() - 1)), "Actions0.", true, actions);
		FireData fire = (FireData) actions.get(0);
		// The shot at 12 hits and sinks a horizontal ship of length 5 at position 8, and the reply
		// gives no ship name.
		assertEquals(12, fire.hit.position);
		assertTrue(fire.hit.isHited);
		assertEquals(1, fire.shooter.seatId);
		assertFalse(fire.sunkShip.isVertical);
		assertEquals(5, fire.sunkShip.length);
		assertEquals(8, fire.sunkShip.position);
		assertNull(fire.sunkShip.shipName);
	}
}
