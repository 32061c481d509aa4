package com.telletia.dragonships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.junit.Test;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.activitys.TablesActivity;
import com.telletia.dragonships.activitys.WelcomeActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.components.game.Player;
import com.telletia.dragonships.components.game.PlayerInfo;
import com.telletia.dragonships.components.game.gameboard.Ship;
import com.telletia.dragonships.utils.UiBitmapStaticSize;
import com.telletia.infra.R;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.UIButton;
import com.telletia.infra.ui.components.UIComponent;

/** In the game screen, through touches on its canvas (GameView) and its dialogs. */
public class GameJobsTest extends AppHost {

	private GameView gv;
	private float sq, frame; // a board cell's size, and the board's frame

	/*
	 * Getting there, and looking at the canvas
	 */

	private void until(String what, Callable<Boolean> condition) {
		waitUntil(what, 15000, condition);
	}

	/** guest, main menu, tables, the cheapest row; joiner (if any) then takes the other seat */
	private void enterGame(Rival joiner) throws Exception {
		launch();
		waitFor(WelcomeActivity.class, 30000);
		click(R.id.BtnGuest);
		waitFor(MainMenuActivity.class, 30000);
		touchMenuIcon("FIND_OPPONENT");
		ListView list = (ListView) waitFor(TablesActivity.class, 10000).findViewById(R.id.TableList);
		until("rows", () -> list.getChildCount() > 0);
		list.getChildAt(0).performClick();
		if (joiner != null) {
			until("my table", () -> server.getTableId(myId()) > 0);
			joiner.send("~Type=FindTourSeat|TableCategory=1");
		}
		GameActivity game = waitFor(GameActivity.class, 20000);
		gv = (GameView) game.findViewById(R.id.game_id);
		until("boards", () -> ships().size() == 5);
		Ship ship = ships().get(0);
		sq = ship.rect.width;
		frame = ship.rect.x - gv.board.rect.x - sq * (ship.getData().position % 8);
	}

	/** from the board selection to the battle against the stand-in opponent */
	private void startBattle() throws Exception {
		server.setDelays(300, 300);
		enterGame(null);
		tap(find(gv.board, "Select"));
		until("battle", () -> gv.currentScreen == GameView.CanvasScreen.BATTLE_FIELD);
	}

	private void waitMyTurn() {
		waitUntil("my turn", 30000, () -> gv.target.isVisible() && gv.isItMyTurn());
		pump(300);
	}

	private List<Ship> ships() {
		List<Ship> r = new ArrayList<Ship>();
		for (int i = 0; gv.board != null && i < gv.board.numOfChildren(); i++)
			if (gv.board.getChildAt(i) instanceof Ship)
				r.add((Ship) gv.board.getChildAt(i));
		return r;
	}

	private boolean anyRed() {
		for (Ship s : ships())
			if (s.getMode() == Ship.Mode.RED)
				return true;
		return false;
	}

	/** the texts the game view draws now */
	private String canvasText() {
		StringBuilder sb = new StringBuilder();
		gv.draw(new Canvas(Bitmap.createBitmap(gv.getWidth(), gv.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				sb.append(text).append('\n');
			}
		});
		return sb.toString();
	}

	private void waitCanvas(String text) {
		until(text, () -> canvasText().contains(text));
	}

	/** a hit or miss picture lies on cell p */
	private void waitMark(int p) {
		until("mark on " + p, () -> {
			for (int i = 0; i < gv.board.numOfChildren(); i++) {
				UIComponent c = gv.board.getChildAt(i);
				if (!(c instanceof Ship) && c.isVisible() && c.rect.contains(cellX(p), cellY(p)) && c.rect.width < sq * 1.5f)
					return true;
			}
			return false;
		});
	}

	/** a player box's gift: its last picture (the first is the avatar) */
	private static boolean giftShown(Group player) {
		UIComponent box = null;
		for (int i = 0; i < player.numOfChildren(); i++)
			if (player.getChildAt(i) instanceof UiBitmapStaticSize)
				box = player.getChildAt(i);
		return box.isVisible();
	}

	/*
	 * Touches on the canvas, at the components' places
	 */

	private long downTime;

	private void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN)
			downTime = SystemClock.uptimeMillis();
		gv.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x + gv.getScreenHorizontalOffset(),
				y + gv.getScreenVerticalOffset(), 0));
		pump(60);
	}

	private void tapAt(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void tap(UIComponent c) {
		tapAt(c.rect.x + c.rect.width / 2, c.rect.y + c.rect.height / 2);
	}

	private float cellX(int p) {
		return gv.board.rect.x + frame + sq * (p % 8) + sq / 2;
	}

	private float cellY(int p) {
		return gv.board.rect.y + frame + sq * (p / 8) + sq / 2;
	}

	/** presses a ship's first cell and drags it so that this cell comes over cell `to` */
	private void dragShip(Ship ship, int to) {
		float x0 = ship.rect.x + sq / 2, y0 = ship.rect.y + sq / 2;
		int from = ship.getData().position;
		float x1 = x0 + (to % 8 - from % 8) * sq, y1 = y0 + (to / 8 - from / 8) * sq;
		touch(MotionEvent.ACTION_DOWN, x0, y0);
		touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(MotionEvent.ACTION_MOVE, x1, y1);
	}

	private void release(Ship ship) {
		touch(MotionEvent.ACTION_UP, ship.rect.x + sq / 2, ship.rect.y + sq / 2);
	}

	/**
	 * moves the target onto cell p (a press beside the target), then presses the target; a target
	 * that covers p but stands elsewhere (at first it lies on the board's middle corner) is first
	 * sent to a far corner
	 */
	private void fireAt(int p) {
		if (!targetOn(p)) {
			if (gv.target.rect.contains(cellX(p), cellY(p)))
				moveTarget(p < 32 ? 63 : 0);
			moveTarget(p);
		}
		tap(gv.target);
	}

	/** holds the press on cell p until the target is there: a release snaps it to the cell it is over */
	private void moveTarget(int p) {
		touch(MotionEvent.ACTION_DOWN, cellX(p), cellY(p));
		until("target on " + p, () -> targetOn(p));
		touch(MotionEvent.ACTION_UP, cellX(p), cellY(p));
		pump(300);
	}

	private boolean targetOn(int p) {
		return Math.abs(gv.target.rect.x + gv.target.rect.width / 2 - cellX(p)) < 1
				&& Math.abs(gv.target.rect.y + gv.target.rect.height / 2 - cellY(p)) < 1;
	}

	/*
	 * The server's side
	 */

	private String myId() {
		return AppManager.getInstance().getDB().getAccountId();
	}

	private String tr(String key) {
		return AppManager.getInstance().getDB().getTranslation(key);
	}

	/** the requests of this type that reached the server */
	private List<String> sent(String type) {
		List<String> r = new ArrayList<String>();
		for (String s : server.getReceived())
			if (("|" + s).contains("|~Type=" + type + "|"))
				r.add(s);
		return r;
	}

	private String lastSent(String type) {
		until(type + " request", () -> sent(type).size() > 0);
		return sent(type).get(sent(type).size() - 1);
	}

	private static Set<String> fleet(String text) {
		return new TreeSet<String>(Arrays.asList(text.split(",")));
	}

	/** the fleet the board shows, written as the server writes it */
	private Set<String> shownFleet() {
		Set<String> r = new TreeSet<String>();
		for (Ship s : ships())
			r.add((s.getData().isVertical ? 1 : 0) + "_" + s.getData().length + "_" + s.getData().position);
		return r;
	}

	/** the cells a fleet covers */
	private static boolean[] covered(String fleet) {
		boolean[] used = new boolean[64];
		for (String ship : fleet.split(",")) {
			String[] f = ship.split("_");
			for (int i = 0; i < Integer.parseInt(f[1]); i++)
				used[Integer.parseInt(f[2]) + i * (f[0].equals("1") ? 8 : 1)] = true;
		}
		return used;
	}

	/** another player on its own connection to the server, speaking the wire protocol */
	private class Rival extends WirePeer {
		Rival() throws Exception {
		}

		void send(String text) throws Exception {
			byte[] data = text.getBytes(StandardCharsets.UTF_8);
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		}

		StringProtocol await(String type, String part) {
			StringProtocol[] found = new StringProtocol[1];
			until(type + " for " + part, () -> {
				synchronized (got) {
					for (StringProtocol st : got)
						if (type.equals(st.get("~Type")) && st.toString().contains(part))
							found[0] = st;
				}
				return found[0] != null;
			});
			return found[0];
		}
	}

	/** a battle against a rival who takes its first board */
	private Rival battleWithRival() throws Exception {
		Rival rival = new Rival();
		server.setDelays(60000, 300);
		enterGame(rival);
		assertEquals(rival.name, gv.opponent.playerData.name);
		rival.send("~Type=SelectBoard|BoardId=0");
		tap(find(gv.board, "Select"));
		until("battle", () -> gv.currentScreen == GameView.CanvasScreen.BATTLE_FIELD && (gv.opponent.isActive() || gv.target.isVisible()));
		return rival;
	}

	/*
	 * Jobs
	 */

	@Test
	public void placeShipsCycleTheBoardsDragOneAndConfirm() throws Exception {
		server.setDelays(300, 300);
		enterGame(null);
		UIButton select = (UIButton) find(gv.board, "Select");
		assertEquals(0, gv.board.getActiveBoardId());
		Set<String> first = shownFleet();
		tap(find(gv.board, "RightArrow"));
		assertEquals(1, gv.board.getActiveBoardId());
		assertNotEquals(first, shownFleet());
		tap(find(gv.board, "LeftArrow"));
		tap(find(gv.board, "LeftArrow"));
		assertEquals(5, gv.board.getActiveBoardId());

		// a ship dragged onto another: both red, and no Select while they overlap
		Ship moved = null, other = null;
		for (Ship m : ships())
			for (Ship o : ships())
				if (m != o && (m.getData().isVertical ? o.getData().position / 8 : o.getData().position % 8) + m.getData().length <= 8) {
					moved = m;
					other = o;
				}
		dragShip(moved, other.getData().position);
		assertEquals(Ship.Mode.RED, other.getMode());
		assertFalse(select.enabled);
		release(moved);
		assertTrue(anyRed());
		assertFalse(select.enabled);
		tap(select);
		assertEquals(0, sent("SelectBoard").size());

		// on free water all is well; Select sends the edited fleet, which the server takes
		int spot = 0;
		while (!fits(moved, spot))
			spot++;
		dragShip(moved, spot);
		release(moved);
		assertEquals(spot, moved.getData().position);
		assertFalse(anyRed());
		assertTrue(select.enabled);

		// a horizontal and a vertical ship that share only the last cell, 63: both red, no Select
		// the longest ship goes along the last row, the next longest down the last column; the others
		// leave the corner first, and v is turned and placed before h is turned, so that whatever
		// fleet the server dealt, each press lands on a cell where its own ship lies on top
		List<Ship> byLength = ships();
		Collections.sort(byLength, (a, b) -> b.getData().length - a.getData().length);
		Ship h = byLength.get(0), v = byLength.get(1);
		int hAt = 64 - h.getData().length, vAt = 63 - 8 * (v.getData().length - 1);
		Set<Integer> corner = new TreeSet<Integer>();
		for (int i = 0; i < h.getData().length; i++)
			corner.add(hAt + i);
		for (int i = 0; i < v.getData().length; i++)
			corner.add(vAt + 8 * i);
		for (Ship o : ships())
			if (o != h && o != v) {
				int p = 0;
				while (!fits(o, p) || !Collections.disjoint(corner, cells(o, p)))
					p++;
				dragShip(o, p);
				release(o);
			}
		if (!v.getData().isVertical)
			tapAt(v.rect.x + sq / 2, v.rect.y + sq / 2);
		if (v.getData().position != vAt) { // a drag that stays on its cell would turn the ship
			dragShip(v, vAt);
			release(v);
		}
		if (h.getData().isVertical)
			tapAt(h.rect.x + sq / 2, h.rect.y + sq / 2);
		if (h.getData().position != hAt) {
			dragShip(h, hAt);
			release(h);
		}
		assertEquals(Ship.Mode.RED, h.getMode());
		assertEquals(Ship.Mode.RED, v.getMode());
		assertFalse(select.enabled);
		spot = 0;
		while (!fits(v, spot))
			spot++;
		dragShip(v, spot);
		release(v);
		assertFalse(anyRed());
		assertTrue(select.enabled);
		Set<String> edited = shownFleet();
		tap(select);
		until("fleet taken", () -> server.getFleet(myId()) != null);
		assertEquals(edited, fleet(server.getFleet(myId())));
		assertTrue(lastSent("SelectBoard").contains("BoardId=5|Ships="));
		assertFalse(select.enabled);
	}

	/** the ship may lie with its first cell on p, over no other ship */
	private boolean fits(Ship ship, int p) {
		if (p == ship.getData().position || (ship.getData().isVertical ? p / 8 : p % 8) + ship.getData().length > 8)
			return false;
		for (int c : cells(ship, p)) {
			List<Ship> cell = gv.board.shipsData[c];
			if (cell != null && !cell.isEmpty() && !(cell.size() == 1 && cell.get(0) == ship))
				return false;
		}
		return true;
	}

	/** the cells the ship would cover with its first cell on p */
	private static List<Integer> cells(Ship ship, int p) {
		List<Integer> r = new ArrayList<Integer>();
		for (int i = 0; i < ship.getData().length; i++)
			r.add(p + i * (ship.getData().isVertical ? 8 : 1));
		return r;
	}

	@Test
	public void selectionTimerExpirySubmitsTheShownBoard() throws Exception {
		server.setDelays(300, 300);
		enterGame(null);
		tap(find(gv.board, "RightArrow"));
		Set<String> shown = shownFleet();
		// the server's selection deadline, drawn near
		AppManager.getInstance().getApi().sendTestMessage("~Type=GameUpdate|TableId=" + ((GameActivity) current()).tableId
				+ "|Actions0.~ActionType=GameStatus|Actions0.ActionTime=30|Actions0.EndActionTime=" + (System.currentTimeMillis() + 4000)
				+ "|Actions.~Count=1");
		pump(300);
		assertTrue(canvasText(), Pattern.compile("(?m)^[0-3]\\.\\d$").matcher(canvasText()).find());
		until("fleet taken", () -> server.getFleet(myId()) != null);
		assertEquals(shown, fleet(server.getFleet(myId())));
		assertTrue(lastSent("SelectBoard").endsWith("BoardId=1") || !lastSent("SelectBoard").contains("Ships="));
	}

	@Test
	public void fireHitSinkAndMissShowOnTheOpponentBoardAndShotCellsAreRefused() throws Exception {
		startBattle();
		String enemy = server.getFleet(gv.opponent.getPlayerId());
		boolean[] used = covered(enemy);
		String[] two = null;
		for (String ship : enemy.split(","))
			if (ship.split("_")[1].equals("2"))
				two = ship.split("_");
		int a = Integer.parseInt(two[2]), b = a + (two[0].equals("1") ? 8 : 1), water = 0;
		while (used[water])
			water++;

		waitMyTurn();
		fireAt(a);
		waitMark(a);
		assertTrue(lastSent("Fire").contains("Position=" + a));
		waitMyTurn();
		fireAt(b);
		waitCanvas("You sunk the Destroyer!");
		assertTrue(canvasText().contains("\n1/5\n"));
		until("sunk ship drawn", () -> {
			for (Ship s : ships())
				if (s.getData().position == a && s.getMode() == Ship.Mode.SUNK)
					return true;
			return false;
		});
		waitMyTurn();
		fireAt(water);

		// back on this board after the opponent's turn: the miss is there, and neither it nor the
		// sunk ship is fired at again
		waitMyTurn();
		waitMark(water);
		int fired = sent("Fire").size();
		fireAt(water);
		waitCanvas(AppManager.getInstance().getDB().getTranslation("ALREADY_SHOOT_HERE"));
		fireAt(b);
		waitCanvas(AppManager.getInstance().getDB().getTranslation("ALREADY_SUNK_SHIP"));
		pump(500);
		assertEquals(fired, sent("Fire").size());
		assertTrue(gv.target.isVisible());
		int next = water + 1;
		while (used[next])
			next++;
		fireAt(next);
		until("next shot", () -> sent("Fire").size() == fired + 1);
	}

	@Test
	public void doubleTheStakeAgainstTheStandInOpponent() throws Exception {
		startBattle();
		waitMyTurn();
		UIComponent doubleButton = find(gv.me, "doubleButton");
		assertTrue(doubleButton.isVisible());
		// the fleet panel, open since the start, lies over the button: a first tap puts it away
		tap(doubleButton);
		pump(700);
		assertEquals(0, sent("Double").size());
		server.setDelays(300, 3000);
		tap(doubleButton);
		assertFalse(gv.target.isVisible());
		until("waiting", () -> visibleText().contains("Waiting for " + gv.opponent.playerData.name + " response"));
		assertTrue(lastSent("Double").contains("Action=Request"));

		// the stand-in accepts: stake and prize double, and the turn goes on without a second double
		waitCanvas("4,800");
		assertEquals(5000 - 100 - 100, server.getBalance(myId()));
		waitCanvas("\n400\n");
		waitMyTurn();
		assertFalse(doubleButton.isVisible());
	}

	@Test
	public void answerTheOpponentsDouble() throws Exception {
		Rival rival = battleWithRival();
		if (!gv.opponent.isActive()) {
			// a miss hands the turn over
			waitMyTurn();
			boolean[] used = covered(server.getFleet(rival.id));
			int water = 0;
			while (used[water])
				water++;
			fireAt(water);
			until("rival's turn", () -> gv.opponent.isActive());
		}
		rival.send("~Type=Double|Action=Request");
		until("double popup", () -> visibleText().contains("wants to double"));
		clickText("Accept");
		assertTrue(lastSent("Double").contains("Action=Accept"));
		waitCanvas("4,800");
		assertEquals(5000 - 100 - 100, server.getBalance(myId()));
		waitCanvas("\n400\n");
	}

	@Test
	public void chatMessageShowsAsABubbleAndAnEmptyOneIsNotSent() throws Exception {
		startBattle();
		View chat = current().findViewById(R.id.ChatLayout);
		EditText text = (EditText) current().findViewById(R.id.ChatEditText);
		UIComponent chatButton = find(gv.me, "chatButton");
		tap(chatButton);
		assertEquals(View.VISIBLE, chat.getVisibility());
		text.setText("   ");
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		pump(300);
		assertEquals(0, sent("Say").size());
		assertNotEquals(View.VISIBLE, chat.getVisibility());

		tap(chatButton);
		text.setText(" Ahoy there ");
		text.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitCanvas("Ahoy there");
		assertTrue(lastSent("Say").contains("Message=Ahoy there|"));

		// Back closes the chat input, not the game
		tap(chatButton);
		pressBack();
		assertNotEquals(View.VISIBLE, chat.getVisibility());
		assertTrue(current() instanceof GameActivity);
	}

	@Test
	public void opponentInfoOpensFromItsPictureAndAGiftIsSentFromIt() throws Exception {
		startBattle();
		String bot = gv.opponent.getPlayerId();
		tap(gv.opponent);
		until("player info", () -> dialog() instanceof PlayerInfo);
		assertTrue(lastSent("GetPlayerInfo").contains("PlayerId=" + bot));
		assertTrue(visibleText(), visibleText().contains(gv.opponent.playerData.name + "\n5,000"));
		// closed with Back, it shows the player again on the next tap
		pressBack(dialog());
		until("closed", () -> dialog() == null);
		tap(gv.opponent);
		until("player info again", () -> visibleText().contains(gv.opponent.playerData.name + "\n5,000"));

		// a picture that can't be had is asked for once
		Pictures pictures = new Pictures("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		pictures.open.countDown();
		info(bot, pictures.url(), "Goods/cannon.png");
		until("achievement", () -> achievement() != null);
		Bitmap first = achievement();
		until("picture asked for", () -> pictures.asked.get() > 0);
		pump(1000);
		pictures.socket.close();
		assertEquals(1, pictures.asked.get());
		// another player's info over it: that player's achievement
		info(myId(), gv.me.playerData.imageUrl, "Goods/target.png");
		until("other achievement", () -> achievement() != null && achievement() != first);
		tap(gv.opponent);
		until("opponent's info", () -> visibleText().contains(gv.opponent.playerData.name + "\n5,000"));

		// a gift whose picture can't be had holds up no later one
		AppManager.getInstance().getApi().sendTestMessage("~Type=GoodsDelivery|GoodsUrl=Goods/none.html|" + seat("From.", gv.me)
				+ seat("ToPlayers0.", gv.opponent) + "ToPlayers.~Count=1");
		pump(300);

		// a gift for the opponent alone: paid for, and it lands in the opponent's box
		buy(false);
		until("paid", () -> server.getBalance(myId()) == 5000 - 100 - 50);
		assertTrue(lastSent("SendGoods"), lastSent("SendGoods").contains("GoodsId=1|ToOnePlayer=" + bot));
		until("gift shown", () -> giftShown(gv.opponent) && !giftShown(gv.me));

		// bought for all: both boxes get it
		tap(gv.opponent);
		buy(true);
		until("gift for all", () -> giftShown(gv.me));
		assertFalse(lastSent("SendGoods").contains("ToOnePlayer"));

		// the opponent gives to all and leaves before the picture is in: nothing breaks, and my box shows a gift
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Pictures slow = new Pictures(png.toByteArray());
		AppManager.getInstance().getApi().sendTestMessage("~Type=GoodsDelivery|GoodsUrl=" + slow.url() + "|" + seat("From.", gv.opponent)
				+ seat("ToPlayers0.", gv.opponent) + seat("ToPlayers1.", gv.me) + "ToPlayers.~Count=2");
		until("gift asked for", () -> slow.asked.get() > 0);
		AppManager.getInstance().getApi().sendTestMessage("~Type=GameUpdate|TableId=" + ((GameActivity) current()).tableId
				+ "|Actions0.~ActionType=StandUp|" + seat("Actions0.PlayerAtSeat.", gv.opponent) + "Actions.~Count=1");
		until("opponent gone", () -> !gv.opponent.isExist());
		slow.open.countDown();
		pump(1000);
		slow.socket.close();
		assertTrue(giftShown(gv.me));
	}

	/** a picture host of the test's own: it counts the requests and, once open, answers each alike */
	private static class Pictures extends Thread {
		final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final AtomicInteger asked = new AtomicInteger();
		final CountDownLatch open = new CountDownLatch(1);
		private final byte[] answer;

		Pictures(byte[] answer) throws IOException {
			this.answer = answer;
			start();
		}

		String url() {
			return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/p.png";
		}

		@Override
		public void run() {
			try {
				while (true)
					try (Socket s = socket.accept()) {
						asked.incrementAndGet();
						open.await();
						s.getOutputStream().write(answer);
					}
			} catch (Exception e) {
				// closed
			}
		}
	}

	private static String seat(String prefix, Player p) {
		return prefix + "SeatId=" + p.playerData.playerAtSeat.seatId + "|" + prefix + "PlayerId=" + p.getPlayerId() + "|";
	}

	/** a PlayerInfo reply that names an achievement */
	private void info(String id, String imageUrl, String achievementUrl) {
		AppManager.getInstance().getApi().sendTestMessage("~Type=PlayerInfo|Id=" + id + "|Name=" + id + "|ImageUrl=" + imageUrl
				+ "|Balance=1|Rank=1|Status=1|LastAchievement.Url=" + achievementUrl + "|LastAchievement.Description=Gunner");
	}

	/** the achievement picture that the player info shows */
	private Bitmap achievement() {
		ImageView image = (ImageView) dialog().findViewById(R.id.PlayerAchievementImage);
		return image.getVisibility() == View.VISIBLE ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}

	/** PlayerInfo's gift button, the first goods item, "buy for all" as given, Buy */
	private void buy(boolean forAll) {
		until("player info", () -> dialog() instanceof PlayerInfo);
		click(R.id.BuyGoodsBtn);
		GridView grid = (GridView) dialog().findViewById(R.id.GoodsView);
		until("goods", () -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		pump(200);
		// closed with Back, the buy dialog opens again on the next tap
		pressBack(dialog());
		until("buy closed", () -> dialog() == null);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		pump(200);
		assertTrue(visibleText(), visibleText().contains(tr("BUTTON_BUY_FOR_ALL")));
		((CheckBox) dialog().findViewById(R.id.checkBox)).setChecked(forAll);
		dialog().findViewById(R.id.ButtonLeft).performClick();
		pump(200);
	}

	@Test
	public void pendingFriendRequestAndChallengesInGame() throws Exception {
		Rival rival = battleWithRival();
		UIComponent invitations = find(gv.me, "InvatationButton");
		assertFalse(invitations.isVisible());

		// the opponent asks to be a friend: the envelope waits behind the invitation button
		rival.send("~Type=BuddyAdd|BuddyId=" + myId());
		until("invitation", () -> invitations.isVisible());
		tap(invitations);
		assertTrue(visibleText(), visibleText().contains(rival.name));
		clickText(tr("BUTTON_ACCEPT"));
		assertTrue(lastSent("BuddyAccept").contains("BuddyId=" + rival.id));
		rival.await("BuddyUpdate", "ActionStatus=1");
		assertFalse(invitations.isVisible());

		// a challenge from someone else: refused, then accepted, which leaves this table
		Rival challenger = new Rival();
		challenger.send("~Type=FindMatch|TableCategory=1|BuddyId=" + myId());
		until("challenge", () -> invitations.isVisible());
		tap(invitations);
		assertTrue(visibleText(), visibleText().contains(challenger.name));
		// closed with its button or with Back, the list shows again on the next tap
		click(R.id.ClosePendingBtn);
		until("list hidden", () -> dialog() == null);
		tap(invitations);
		assertTrue(visibleText(), visibleText().contains(challenger.name));
		pressBack(dialog());
		until("list closed", () -> dialog() == null);
		tap(invitations);
		clickText(tr("BUTTON_REJECT"));
		assertTrue(lastSent("ConfirmMatch"), lastSent("ConfirmMatch").contains("Accept=false|DiscardPopup=true"));
		challenger.await("FindMatch", "Type=16");

		challenger.send("~Type=FindMatch|TableCategory=1|BuddyId=" + myId());
		until("second challenge", () -> invitations.isVisible());
		tap(invitations);
		clickText(tr("BUTTON_ACCEPT"));
		assertTrue(visibleText(), visibleText().contains(tr("LEAVE_TABLE_TEXT")));
		clickText(tr("BUTTON_YES"));
		until("new opponent", () -> gv.opponent.playerData != null && challenger.name.equals(gv.opponent.playerData.name));
		assertTrue(lastSent("ConfirmMatch"), lastSent("ConfirmMatch").contains("Accept=true|DiscardPopup=true"));
		assertEquals(server.getTableId(challenger.id), server.getTableId(myId()));
	}
}
