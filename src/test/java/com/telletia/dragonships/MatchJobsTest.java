/*
 * Drives the app's match flows end to end under Robolectric against the test server held in
 * server. Each test enters as guest and opens the tables list, then plays either the server's bot
 * or a Peer, a second client on its own socket whose messages the test sends and reads. The
 * helpers build on each other: openTables feeds robotGame and foundBySecondPlayer, which feeds
 * gameWithPeer, and toBattle with tapCanvas carries a game on to its battle screen. Assertions
 * check both what the screen and its top dialog show and the balances and table ids the server
 * records for the account.
 */
package com.telletia.dragonships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.activitys.TablesActivity;
import com.telletia.dragonships.activitys.WelcomeActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.MatchDialog;
import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.components.game.gameboard.Ship;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.ui.components.canvas.GameGenView;
import com.telletia.infra.utils.BasicDialog;

/** Finding an opponent, the match dialog, resuming, leaving and the result. */
public class MatchJobsTest extends AppHost {

	/**
	 * Leading text of the search dialog; waitForText matches it as a substring of everything
	 * shown.
	 */
	private static final String SEARCHING = "Searching for an opponent";
	/**
	 * Second player for the tests that need one; it stays null in the others, which closePeer
	 * checks.
	 */
	private Peer peer;

	/**
	 * Closes the peer's socket after each test so its connection does not outlive that test.
	 */
	@After
	public void closePeer() throws Exception {
		if (peer != null)
			peer.socket.close();
	}

	private DataStoredManager db() {
		return AppManager.getInstance().getDB();
	}

	/**
	 * Account id of the logged-in guest; the server's balance and table lookups are keyed by it.
	 */
	private String me() {
		return db().getAccountId();
	}

	/**
	 * Launches the app, enters as guest and reaches the tables list through the main menu's
	 * find-opponent icon. It returns only once the list has at least one row, since callers tap
	 * rows by index straight away.
	 */
	private TablesActivity openTables() {
		launch();
		waitFor(WelcomeActivity.class, 30000);
		click(R.id.BtnGuest);
		MainMenuActivity menu = waitFor(MainMenuActivity.class, 30000);
		pump(300);
		touchMenuIcon("FIND_OPPONENT");
		final TablesActivity tables = waitFor(TablesActivity.class, 10000);
		waitUntil("table rows", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return rows(tables).getChildCount() > 0;
			}
		});
		return tables;
	}

	private static ListView rows(Activity a) {
		return (ListView) a.findViewById(R.id.TableList);
	}

	/**
	 * Polls for up to 15 seconds until the text appears anywhere on the screen or in its top
	 * dialog.
	 */
	private void waitForText(final String text) {
		waitUntil(text, 15000, new Callable<Boolean>() {
			public Boolean call() {
				return shown().contains(text);
			}
		});
	}

	/** what the screen and its top dialog show (a loading spinner may have closed above the dialog) */
	private String shown() {
		// The dialog's window is collected separately because a dialog's views are not part of the
		// activity's decor view.
		StringBuilder sb = new StringBuilder();
		collect(current().getWindow().getDecorView(), sb);
		if (topDialog() != null)
			collect(topDialog().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Fails unless the top dialog is gone within 3 seconds.
	 */
	private void noDialog() {
		waitUntil("no dialog", 3000, new Callable<Boolean>() {
			public Boolean call() {
				return topDialog() == null;
			}
		});
	}

	private void tap(String text) {
		// The top dialog is searched first, so a label that also appears on the screen beneath it
		// is taken from the dialog; the failure message lists all the text shown.
		View v = topDialog() == null ? null : find(topDialog().getWindow().getDecorView(), text);
		if (v == null)
			v = find(current().getWindow().getDecorView(), text);
		assertNotNull(text + " in " + shown(), v);
		v.performClick();
		// The short pump lets the click's effects run before the caller checks them.
		pump(50);
	}

	private GameActivity waitForGame() {
		// Waits up to 15 seconds for the game screen, then pumps 300 ms more before its view is
		// read.
		GameActivity game = waitFor(GameActivity.class, 15000);
		pump(300);
		return game;
	}

	private static GameView view(GameActivity game) {
		return (GameView) game.findViewById(R.id.game_id);
	}

	/** taps the first table row (Harbor, 100) and waits for the game against the stand-in opponent */
	private GameActivity robotGame() {
		// Short delays here, against 1500 and 60000 in other tests, let the game open soon after
		// the row is tapped.
		server.setDelays(300, 300);
		rows(openTables()).getChildAt(0).performClick();
		return waitForGame();
	}

	@Test
	public void findOpponentTapsATableRowAndOpensTheGameScreen() {
		// A 1500 ms delay keeps the search dialog up long enough to be seen before the game opens.
		server.setDelays(1500, 300);
		TablesActivity tables = openTables();
		// Each row renders one text per line, so this checks the first row's values, the join
		// label and the second row's values in that order.
		assertTrue(shown(), shown().contains("100\n100\n800\n" + db().getTranslation("BUTTON_JOIN_TABLE") + "\n500\n500\n4,000"));
		// Joins the second table through its join button rather than the row; the balance check
		// below expects its 500 taken from the 5000 a new guest starts with.
		rows(tables).getChildAt(1).findViewById(R.id.btn).performClick();
		waitForText(SEARCHING);
		assertTrue(topDialog() instanceof MatchDialog);
		final GameView view = view(waitForGame());
		noDialog();
		// The bot's name ends in "Bot", so this waits until the opponent's seat holds it.
		waitUntil("opponent seated", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return view.opponent.playerData.name.endsWith("Bot");
			}
		});
		assertEquals(GameView.CanvasScreen.SELECT_SHIP, view.currentScreen);
		assertEquals(5000 - 500, server.getBalance(me()));
		// The game screen must carry the table id the server seated this account at.
		assertEquals(String.valueOf(server.getTableId(me())), view.gameActivity.tableId);
	}

	@Test
	public void tablesListShowsNoTablesForAnEmptyReply() {
		TablesActivity tables = openTables();
		// Feeds the client a TourTables list with zero elements as if the server had sent it; the
		// list must empty and show the no-tables text.
		AppManager.getInstance().getApi().sendTestMessage("~Type=List|~Name=TourTables|Elements.~Count=0");
		pump(300);
		assertEquals(0, rows(tables).getChildCount());
		assertTrue(shown().contains(db().getTranslation("NO_TABLES")));
	}

	@Test
	public void cancelSearchByButtonOrBackKeyLeavesTheTable() {
		// Cancels two searches: by the dialog's Cancel after the find-opponent button, then by the
		// back key after tapping the third row.
		server.setDelays(1500, 300);
		TablesActivity tables = openTables();
		click(R.id.FindOpponentBtn);
		waitForText(SEARCHING);
		// Searching already seats the account at a table, so each cancel must unseat it.
		assertTrue(server.getTableId(me()) > 0);
		tap("Cancel");
		noDialog();
		rows(tables).getChildAt(2).performClick();
		waitForText(SEARCHING);
		pressBackOnDialog();
		noDialog();
		// Waits past the 1500 ms delay, so the checks below would catch a game opening after the
		// cancel.
		pump(2500);
		assertTrue(current() instanceof TablesActivity);
		// The server must report no table (-1) and the whole 5000, so no stake was kept.
		assertEquals(-1, server.getTableId(me()));
		assertEquals(5000, server.getBalance(me()));
	}

	private void pressBackOnDialog() {
		pressBack(topDialog());
		pump(300);
	}

	/** the app searches at the Harbor table and a second player joins it: both are asked */
	private StringProtocol foundBySecondPlayer() throws Exception {
		// A 60-second delay keeps the search open long enough for the peer to join it.
		server.setDelays(60000, 300);
		TablesActivity tables = openTables();
		peer = new Peer();
		rows(tables).getChildAt(0).performClick();
		waitForText(SEARCHING);
		// The peer asks for table category 1, which puts it at the Harbor table the app is
		// searching at.
		peer.send("~Type", "FindMatch", "TableCategory", "1");
		// The peer gets a FindMatch of Type 11; its TableId is what later ConfirmMatch messages
		// name.
		StringProtocol found = peer.next("FindMatch", "11");
		waitForText(peer.name + " is ready to battle you");
		return found;
	}

	/** both accept the second player's match: the game screen's view */
	private GameView gameWithPeer() throws Exception {
		StringProtocol found = foundBySecondPlayer();
		// The peer confirms before the app's Accept is tapped, so the game opens as soon as the
		// app accepts.
		peer.send("~Type", "ConfirmMatch", "TableId", found.get("TableId"), "Accept", "true", "DiscardPopup", "false");
		tap("Accept");
		return view(waitForGame());
	}

	@Test
	public void acceptFoundOpponentStartsTheGameForBoth() throws Exception {
		StringProtocol found = foundBySecondPlayer();
		assertTrue(shown().contains("Decline"));
		tap("Accept");
		// Accepting alone leaves the dialog waiting for the other side with a Cancel button.
		waitForText(db().getTranslation("WAITING_CONFIRMATION"));
		assertTrue(shown().contains(db().getTranslation("BUTTON_CANCEL")));
		peer.send("~Type", "ConfirmMatch", "TableId", found.get("TableId"), "Accept", "true", "DiscardPopup", "false");
		GameView view = view(waitForGame());
		// The peer must receive TableInfo once the game has started.
		peer.next("TableInfo", null);
		assertEquals(found.get("TableId"), view.gameActivity.tableId);
		// The Harbor stake of 100 leaves each player 5000 - 100 = 4900.
		assertEquals(4900, server.getBalance(me()));
		assertEquals(4900, server.getBalance(peer.id));
	}

	@Test
	public void declinedMatchOffersTheNextOpponent() throws Exception {
		StringProtocol found = foundBySecondPlayer();
		// The peer declines, so the app shows the decline with a No battle choice.
		peer.send("~Type", "ConfirmMatch", "TableId", found.get("TableId"), "Accept", "false", "DiscardPopup", "false");
		waitForText(peer.name + " declined the battle.");
		assertTrue(shown().contains("No battle"));

		// Next opponent searches again at the same table, where the peer joins once more.
		tap("Next opponent");
		waitForText(SEARCHING);
		peer.send("~Type", "FindMatch", "TableCategory", "1");
		waitForText(peer.name + " is ready to battle you");
		// This time the app declines; the peer is told through a FindMatch of Type 13.
		tap("Decline");
		waitForText("You declined the battle with " + peer.name);
		peer.next("FindMatch", "13");

		// Short delays now let the next search end in a game without the peer.
		server.setDelays(300, 300);
		tap("Next opponent");
		waitForGame();
		// Only the app played, so only its balance lost the stake.
		assertEquals(4900, server.getBalance(me()));
		assertEquals(5000, server.getBalance(peer.id));
	}

	@Test
	public void backKeyOnAFoundMatchDeclinesIt() throws Exception {
		foundBySecondPlayer();
		pressBackOnDialog();
		noDialog();
		// Back on the found-match dialog counts as a decline: the peer's Type 13 message carries
		// the decline text.
		assertTrue(peer.next("FindMatch", "13").get("Text").endsWith(" declined the battle."));
		// After 500 ms no further dialog has come up and the account sits at no table.
		pump(500);
		noDialog();
		assertEquals(-1, server.getTableId(me()));
	}

	@Test
	public void interruptedGameReopensAfterANewLogin() {
		GameActivity game = robotGame();
		final String tableId = game.tableId;
		// Waits until the server has the account at the game's table before the app is torn down.
		waitUntil("table id", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(server.getTableId(me())).equals(tableId);
			}
		});
		// the user leaves the game screen (its surface goes) and later the process ends
		surfaces(game.getWindow().getDecorView(), false);
		// Pauses and stops the last started activity, disposes the manager and recreates the
		// application, as a new process would.
		started.get(started.size() - 1).pause().stop();
		AppManager.getInstance().onDispose(false);
		started.clear();
		app().onCreate();
		launch();
		// On the new launch the app must return to the game screen by itself, given up to 60
		// seconds.
		final GameView view = view(waitFor(GameActivity.class, 60000));
		waitUntil("opponent seated again", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return view.opponent.playerData.name.endsWith("Bot");
			}
		});
		// The same table id on both sides shows the app rejoined its game rather than starting
		// another.
		assertEquals(tableId, view.gameActivity.tableId);
		assertEquals(tableId, String.valueOf(server.getTableId(me())));
	}

	@Test
	public void leaveTableAsksFirstThenLeavesAndLosesTheStake() throws Exception {
		GameActivity game = robotGame();
		final GameView view = view(game);
		toBattle(view);
		// The menu is used only once it is the user's turn and the target shows.
		waitUntil("my turn", 15000, () -> view.isItMyTurn() && view.target.isVisible());
		shadowOf(game).clickMenuItem(R.id.exit_menu);
		pump(300);
		assertTrue(shown().contains(db().getTranslation("LEAVE_TABLE_TEXT")));
		// Answering No keeps the game screen open and the seat at the table.
		tap(db().getTranslation("BUTTON_NO"));
		assertFalse(game.isFinishing());
		int tableId = server.getTableId(me());
		assertTrue(tableId > 0);

		shadowOf(game).clickMenuItem(R.id.exit_menu);
		pump(300);
		find(topDialog().getWindow().getDecorView(), db().getTranslation("BUTTON_YES")).performClick();
		assertTrue(game.isFinishing());
		// The screen goes while a frame has queued a tick of my lights (half a second apart) and the
		// game thread's next frame, due to queue another, waits.
		sleep(600);
		// Reaches GameGenView's private handler by reflection and hands it an empty message,
		// delivering by hand the frame that waited while the screen went.
		Field frames = GameGenView.class.getDeclaredField("handler");
		frames.setAccessible(true);
		((Handler) frames.get(view)).handleMessage(Message.obtain());
		// Each 600 ms sleep outlasts one half-second light tick.
		sleep(600);
		finishScreens();
		pump(400);
		final Activity back = current();
		assertTrue(back instanceof TablesActivity);
		waitUntil("rows again", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return rows(back).getChildCount() > 0;
			}
		});
		pump(500);
		// Leaving cost the 100 stake: 5000 - 100 = 4900 on the server and in the client's stored
		// balance.
		assertEquals(-1, server.getTableId(me()));
		assertEquals(4900, server.getBalance(me()));
		assertEquals(4900, db().getAccountBalance());
	}

	@Test
	public void serverLeaveGameTableButtonClosesTheGameScreen() {
		GameActivity game = robotGame();
		// A server popup with one button whose action is LeaveGameTable; tapping it must finish
		// the game screen.
		AppManager.getInstance().getApi().sendTestMessage("~Type=ServerPopup|Type=0|Text=The table is closed"
				+ "|Buttons.~Count=1|Buttons0.Action=LeaveGameTable|Buttons0.Text=OK");
		waitForText("The table is closed");
		tap("OK");
		pump(300);
		assertTrue(game.isFinishing());
	}

	@Test
	public void opponentLeavingEndsTheGameWithVictoryAndPrize() throws Exception {
		GameView view = gameWithPeer();
		// The peer leaving its table ends the game as a win for the app.
		peer.send("~Type", "LeaveTable", "TableId", view.gameActivity.tableId);
		waitForText("Victory");
		// The dialog says 200 won while the balance ends only 100 above the start, as the 100
		// stake was already taken: 4900 + 200 = 5100.
		assertTrue(shown().contains("You have won 200 coins"));
		// Victory and defeat dialogs carry the data types 100 and 101.
		assertEquals(100, ((BasicDialog) topDialog()).getData().type);
		assertEquals(5100, server.getBalance(me()));
		// The client's stored balance follows the server's later, so it is polled.
		waitUntil("balance", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return db().getAccountBalance() == 5100;
			}
		});
	}

	@Test
	public void losingTheWholeFleetEndsTheGameWithDefeat() throws Exception {
		final GameView view = gameWithPeer();
		// The peer takes board 0 so both sides can reach the battle.
		peer.send("~Type", "SelectBoard", "BoardId", "0");
		toBattle(view);
		if (!view.opponent.isActive()) {
			// the user has the first turn: a miss hands it over
			int water = 0;
			while (cells(server.getFleet(peer.id)).contains(water))
				water++;
			AppManager.getInstance().getApi().fire(water);
			waitUntil("peer's turn", 15000, () -> view.opponent.isActive());
		}
		// The peer then fires at each cell of the app's fleet; a hit keeps its turn, so the last
		// shot sinks the fleet.
		for (int p : cells(server.getFleet(me())))
			peer.send("~Type", "Fire", "Position", String.valueOf(p));
		waitForText("Defeat");
		assertTrue(shown().contains("You have lost 100 coins"));
		assertEquals(101, ((BasicDialog) topDialog()).getData().type);
		// Only the 100 stake is lost: 5000 - 100 = 4900.
		assertEquals(4900, server.getBalance(me()));
		waitUntil("balance", 5000, () -> db().getAccountBalance() == 4900);
	}

	/** takes the first board shown and waits for the battle's first turn */
	private void toBattle(final GameView view) {
		// The condition holds once the board has a Ship child and a component labelled Select.
		waitUntil("boards", 15000, () -> {
			for (int i = 0; view.board != null && i < view.board.numOfChildren(); i++)
				if (view.board.getChildAt(i) instanceof Ship)
					return find(view.board, "Select") != null;
			return false;
		});
		tapCanvas(view, find(view.board, "Select"));
		// Battle has begun once the battle screen shows and either the opponent holds the turn or
		// the user's target is visible.
		waitUntil("battle", 15000, () -> view.currentScreen == GameView.CanvasScreen.BATTLE_FIELD
				&& (view.opponent.isActive() || view.target.isVisible()));
	}

	/** a touch on a component of the game canvas */
	private void tapCanvas(GameView v, UIComponent c) {
		// Touch point is the component's centre shifted by the view's screen offsets, e.g. a rect
		// at x 40, width 20, with offset 10 gives x 60.
		float x = c.rect.x + c.rect.width / 2 + v.getScreenHorizontalOffset(), y = c.rect.y + c.rect.height / 2 + v.getScreenVerticalOffset();
		long t = SystemClock.uptimeMillis();
		// Down and up share the down time with 60 ms pumped between them, forming one tap; the up
		// event takes the current uptime.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		pump(60);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		pump(60);
	}

	/** the cells a fleet "vertical_length_position,..." covers */
	private static List<Integer> cells(String fleet) {
		// Each ship splits on underscores into direction, length and start; a first field of 1
		// steps 8 cells per part, any other steps 1, e.g. "1_3_10" gives 10, 18, 26 and "0_2_5"
		// gives 5, 6.
		List<Integer> r = new ArrayList<Integer>();
		for (String ship : fleet.split(",")) {
			String[] f = ship.split("_");
			for (int i = 0; i < Integer.parseInt(f[1]); i++)
				r.add(Integer.parseInt(f[2]) + i * (f[0].equals("1") ? 8 : 1));
		}
		return r;
	}

	/** a second player: a plain client speaking the wire protocol (4-byte length + StringProtocol) */
	private static class Peer extends WirePeer {
		Peer() throws Exception {
		}

		/** the next message of this type (and match Type), skipping others */
		StringProtocol next(String type, String matchType) throws Exception {
			// Polls the received queue every 100 ms for up to 15 seconds under its lock; each
			// non-matching message taken is dropped, so a later call cannot find it.
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				synchronized (got) {
					while (!got.isEmpty()) {
						StringProtocol st = got.remove(0);
						if (type.equals(st.get("~Type")) && (matchType == null || matchType.equals(st.get("Type"))))
							return st;
					}
				}
				Thread.sleep(100);
			}
			// Fails the test, naming the type sought, when none came in time.
			throw new AssertionError("no " + type + " " + matchType);
		}
	}
}
