// Stand-in game server (see GameServer): one sea-battle table of two seats. The server keeps the
// boards and decides every shot; a seat may hold the stand-in opponent the server plays itself.
package standin.server;

import com.telletia.infra.conn.StringProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Runs one match as a state machine: found asks both seats to confirm, and confirm either
 * declines, which ends and removes the table, or calls start, which charges human accounts the
 * entry fee and offers six random fleets; selectBoard or the selection timer leads to begin, then
 * fire, timeout and doubleAction drive play until settle pays the prize. Boards are 8x8, with
 * cells numbered 0 to 63 row by row, and cell() gives each square a ship covers. Delayed callbacks
 * go through schedule, which drops them once gen has changed, so state changes bump gen to cancel
 * stale timers. Robot seats take board 0, accept doubles and shoot a random unshot cell after
 * robotDelay.
 */
final class Table {

	static final int WAITING = 0, SELECT = 1, PLAYING = 2, ENDED = 3;
	static final int SELECT_SECONDS = 30, TURN_SECONDS = 20, DOUBLE_ANSWER_SECONDS = 30, CONFIRM_SECONDS = 20;
	static final int BOARDS_OFFERED = 6, MAX_DOUBLES = 2, MAX_TIMEOUTS = 3;
	static final int[] FLEET = {5, 4, 3, 2, 2};
	static final String[] SHIP_NAMES = {"", "", "Destroyer", "Cruiser", "Battleship", "Carrier"}; // by length

	/** a seat; a ship is {vertical 0/1, length, top-left cell} */
	static final class Seat {
		final Account acc;
		final List<List<int[]>> offered = new ArrayList<List<int[]>>();
		List<int[]> ships;
		int boardId = -1, timeouts;
		final int[] shots = new int[64]; // shots at this seat's board: 0 none, 1 hit, 2 miss
		String goodsUrl;
		boolean doubled, accepted;

		Seat(Account acc) {
			this.acc = acc;
		}

		boolean sunk(int[] ship) {
			for (int i = 0; i < ship[1]; i++)
				if (shots[cell(ship, i)] != 1)
					return false;
			return true;
		}
	}

	/** a game message with numbered "Actions<i>." entries */
	static final class Actions {
		final StringProtocol st;
		int n;

		Actions(String type, int tableId) {
			st = GameServer.msg(type, "TableId", tableId);
		}

		String next(String actionType) {
			String p = "Actions" + (n++) + ".";
			st.put(p + "~ActionType", actionType);
			return p;
		}

		StringProtocol done() {
			return GameServer.put(st, "", "Actions.~Count", n);
		}
	}

	final GameServer server;
	final int id;
	final GameServer.Category cat;
	final String challengedId; // set for a buddy challenge
	final Seat[] seats = new Seat[2];
	int state = WAITING, turn, doubles, gen;
	long stake, prize, deadline;
	boolean doublePending;
	private final Random random = new Random();

	Table(GameServer server, int id, GameServer.Category cat, Account first, String challengedId) {
		this.server = server;
		this.id = id;
		this.cat = cat;
		this.challengedId = challengedId;
		seats[0] = new Seat(first);
		first.table = this;
	}

	static int cell(int[] ship, int i) {
		return ship[2] + i * (ship[0] == 1 ? 8 : 1);
	}

	int seatOf(Account a) {
		return seats[0].acc == a ? 0 : seats[1] != null && seats[1].acc == a ? 1 : -1;
	}

	/** a human still at this table gets the message */
	private void send(int s, StringProtocol st) {
		if (seats[s] != null && !seats[s].acc.robot && seats[s].acc.table == this)
			server.send(seats[s].acc, st);
	}

	/** r runs later unless the table has moved on (gen changed) by then */
	private void schedule(long ms, Runnable r) {
		int g = gen;
		server.schedule(ms, () -> {
			if (gen == g)
				r.run();
		});
	}

	/** a waiting player is found: both are asked to confirm (FindMatch type 11) before the battle */
	void found(Account second) {
		seats[1] = new Seat(second);
		second.table = this;
		gen++;
		deadline = System.currentTimeMillis() + CONFIRM_SECONDS * 1000L;
		for (int s = 0; s < 2; s++) {
			Account other = seats[1 - s].acc;
			String tid = Integer.toString(id);
			send(s, GameServer.put(GameServer.match(11, other.name + " is ready to battle you", this, "OpponentAccept", "Accept", tid,
					"OpponentReject", "Decline", tid), "", "BuddyId", other.id, "BuddyName", other.name, "BuddyImageURL", other.imageUrl,
					"EndActionTime", deadline));
		}
		schedule(CONFIRM_SECONDS * 1000L, () -> decline(seats[0].accepted ? 1 : 0, false));
	}

	/** both accepting starts the battle; one refusal ends the match for both */
	void confirm(Account a, boolean accept, boolean discardPopup) {
		int s = seatOf(a);
		if (!accept)
			decline(s, discardPopup);
		else if (seats[1 - s].accepted)
			start(seats[1].acc);
		else
			seats[s].accepted = true;
	}

	/** the other player (and the one refusing, unless discard) may look for the next opponent */
	private void decline(int s, boolean discard) {
		Account no = seats[s].acc, other = seats[1 - s].acc;
		String tid = Integer.toString(id);
		if (!discard)
			send(s, GameServer.put(GameServer.match(13, "You declined the battle with " + other.name + ".", this, "NextOpponent",
					"Next opponent", tid, "LeaveTable", "Cancel", tid), "", "Title", "No battle"));
		send(1 - s, GameServer.put(GameServer.match(13, no.name + " declined the battle.", this, "NextOpponent", "Next opponent", tid,
				"LeaveTable", "Cancel", tid), "", "Title", "No battle"));
		state = ENDED;
		gen++;
		no.table = other.table = null;
		server.removeTable(this);
	}

	/** the second player sits down: entry fees are taken and boards offered to choose from */
	void start(Account second) {
		seats[1] = new Seat(second);
		second.table = this;
		state = SELECT;
		stake = cat.fee();
		prize = 2 * cat.fee();
		gen++;
		deadline = System.currentTimeMillis() + SELECT_SECONDS * 1000L;
		for (int s = 0; s < 2; s++) {
			Account a = seats[s].acc;
			a.balance -= a.robot ? 0 : cat.fee();
			for (int i = 0; i < BOARDS_OFFERED; i++)
				seats[s].offered.add(randomFleet());
			if (a.robot)
				choose(seats[s], 0, null);
			StringProtocol info = tableInfo(a);
			if (a.tableMuid != null)
				info.put("MUId", a.tableMuid);
			a.tableMuid = null;
			send(s, info);
			send(s, server.balanceUpdate(a));
		}
		schedule(SELECT_SECONDS * 1000L + 3000, () -> {
			for (Seat seat : seats)
				if (seat.ships == null)
					choose(seat, 0, null);
			begin();
		});
	}

	StringProtocol tableInfo(Account to) {
		Actions ac = new Actions("TableInfo", id);
		int count = seats[1] == null ? 1 : 2, me = seatOf(to);
		GameServer.put(ac.st, "Table.", "Name", cat.name() + " #" + id, "Id", id, "Prize", prize, "IsGame", state == PLAYING,
				"Players.~Count", count);
		for (int s = 0; s < count; s++)
			putPlayer(ac.st, "Table.Players" + s + ".", s, to);
		if (state == SELECT && seats[me].ships == null) {
			String p = ac.next("BoardSelection");
			ac.st.put(p + "Board.~Count", Integer.toString(BOARDS_OFFERED));
			for (int i = 0; i < BOARDS_OFFERED; i++)
				GameServer.put(ac.st, p + "Board" + i + ".", "Id", i, "Ships", ships(seats[me].offered.get(i), false));
		}
		if (state == SELECT)
			putStatus(ac, -1);
		else if (state == PLAYING)
			putTurn(ac, me);
		return ac.done();
	}

	private void putSeat(StringProtocol st, String p, int s) {
		GameServer.put(st, p, "SeatId", s, "PlayerId", seats[s].acc.id);
	}

	private void putPlayer(StringProtocol st, String p, int s, Account to) {
		Seat seat = seats[s];
		putSeat(st, p + "PlayerAtSeat.", s);
		GameServer.put(st, p, "Name", seat.acc.name, "Balance", seat.acc.balance, "ImageUrl", seat.acc.imageUrl, "Rank", seat.acc.rank());
		if (seat.goodsUrl != null)
			st.put(p + "GoodsUrl", seat.goodsUrl);
		if (seat.ships == null || state == SELECT)
			return;
		// the owner sees the whole fleet; the other side only what has sunk
		List<int[]> live = new ArrayList<int[]>(), sunk = new ArrayList<int[]>();
		for (int[] ship : seat.ships)
			(seat.sunk(ship) ? sunk : live).add(ship);
		StringBuilder hits = new StringBuilder();
		for (int i = 0; i < 64; i++)
			if (seat.shots[i] != 0)
				hits.append(hits.length() > 0 ? "," : "").append(i).append(seat.shots[i] == 1 ? "_1" : "_0");
		GameServer.put(st, p + "Board.", "Id", seat.boardId, "SunkShips", ships(sunk, true), "Hits", hits);
		if (seat.acc == to)
			st.put(p + "Board.Ships", ships(live, true));
	}

	private static String ships(List<int[]> fleet, boolean names) {
		StringBuilder sb = new StringBuilder();
		for (int[] ship : fleet)
			sb.append(sb.length() > 0 ? "," : "").append(ship[0] + "_" + ship[1] + "_" + ship[2]).append(names ? "_" + SHIP_NAMES[ship[1]] : "");
		return sb.toString();
	}

	/** GameStatus: whose turn (mover, or -1 in board selection) and the deadline */
	private void putStatus(Actions ac, int mover) {
		String p = ac.next("GameStatus");
		GameServer.put(ac.st, p, "ActionTime", state == SELECT ? SELECT_SECONDS : TURN_SECONDS, "EndActionTime", deadline);
		if (mover >= 0) {
			putSeat(ac.st, p + "CurrentPlayer.", mover);
			putSeat(ac.st, p + "ActiveBoardPlayer.", 1 - mover); // the board being shot at
		}
	}

	/** GameStatus, plus StartTurn (1 fire, 2 double) for the player whose turn it is */
	private void putTurn(Actions ac, int to) {
		putStatus(ac, turn);
		boolean canDouble = doubles < MAX_DOUBLES && !seats[to].doubled && !seats[to].acc.robot && affords(seats[0].acc) && affords(seats[1].acc);
		if (to == turn && !doublePending)
			ac.st.put(ac.next("StartTurn") + "TurnActions", Integer.toString(1 | (canDouble ? 2 : 0)));
	}

	private boolean affords(Account a) {
		return a.robot || a.balance >= stake;
	}

	private List<int[]> randomFleet() {
		boolean[] used = new boolean[64];
		List<int[]> fleet = new ArrayList<int[]>();
		for (int len : FLEET) {
			int[] ship;
			do {
				int v = random.nextInt(2);
				ship = new int[]{v, len, random.nextInt(v == 1 ? 9 - len : 8) * 8 + random.nextInt(v == 1 ? 8 : 9 - len)};
			} while (!place(ship, used));
			fleet.add(ship);
		}
		return fleet;
	}

	private static boolean place(int[] ship, boolean[] used) {
		if (ship[2] < 0 || ship[2] > 63 || ship[1] < 1 || (ship[0] == 1 ? ship[2] / 8 : ship[2] % 8) + ship[1] > 8)
			return false;
		for (int i = 0; i < ship[1]; i++)
			if (used[cell(ship, i)])
				return false;
		for (int i = 0; i < ship[1]; i++)
			used[cell(ship, i)] = true;
		return true;
	}

	/** an edited fleet "v_len_pos,...": null unless it is the whole fleet on the board, no overlaps */
	static List<int[]> parseFleet(String text) {
		List<int[]> fleet = new ArrayList<int[]>();
		boolean[] used = new boolean[64];
		int[] lengths = new int[FLEET.length], want = FLEET.clone();
		try {
			for (String s : text.split(",")) {
				String[] f = s.trim().split("_");
				int[] ship = {f[0].equals("1") ? 1 : 0, Integer.parseInt(f[1]), Integer.parseInt(f[2])};
				if (fleet.size() == FLEET.length || !place(ship, used))
					return null;
				lengths[fleet.size()] = ship[1];
				fleet.add(ship);
			}
		} catch (RuntimeException e) {
			return null;
		}
		Arrays.sort(lengths);
		Arrays.sort(want);
		return Arrays.equals(lengths, want) ? fleet : null;
	}

	private void choose(Seat seat, int boardId, String edited) {
		seat.boardId = boardId < 0 || boardId >= BOARDS_OFFERED ? 0 : boardId;
		List<int[]> fleet = parseFleet(edited);
		seat.ships = fleet != null ? fleet : seat.offered.get(seat.boardId);
	}

	void selectBoard(Account a, int boardId, String edited) {
		int s = seatOf(a);
		if (state != SELECT || s < 0 || seats[s].ships != null)
			return;
		choose(seats[s], boardId, edited);
		if (seats[1 - s].ships != null)
			begin();
	}

	private void begin() {
		state = PLAYING;
		turn = random.nextInt(2);
		startClock();
		for (int s = 0; s < 2; s++) {
			Actions ac = new Actions("StartGame", id);
			GameServer.put(ac.st, "", "Prize", prize, "GameType", 1, "Players.~Count", 2);
			for (int i = 0; i < 2; i++)
				putPlayer(ac.st, "Players" + i + ".", i, seats[s].acc);
			putTurn(ac, s);
			send(s, ac.done());
		}
	}

	/** a new turn deadline; the stand-in opponent shoots after a short pause */
	private void startClock() {
		gen++;
		deadline = System.currentTimeMillis() + TURN_SECONDS * 1000L;
		schedule(TURN_SECONDS * 1000L + 2000, this::timeout);
		if (seats[turn].acc.robot)
			schedule(server.robotDelay, () -> {
				List<Integer> free = new ArrayList<Integer>();
				for (int c = 0; c < 64; c++)
					if (seats[1 - turn].shots[c] == 0)
						free.add(c);
				fire(seats[turn].acc, free.get(random.nextInt(free.size())));
			});
	}

	/** the turn passes on; missing too many turns loses the game */
	private void timeout() {
		if (++seats[turn].timeouts >= MAX_TIMEOUTS) {
			finish(1 - turn, turn);
			return;
		}
		turn = 1 - turn;
		startClock();
		for (int s = 0; s < 2; s++) {
			Actions ac = new Actions("GameUpdate", id);
			putTurn(ac, s);
			send(s, ac.done());
		}
	}

	void fire(Account a, int pos) {
		int s = seatOf(a);
		if (state != PLAYING || s != turn || doublePending || pos < 0 || pos > 63 || seats[1 - s].shots[pos] != 0)
			return;
		Seat target = seats[1 - s];
		int[] hit = null;
		for (int[] ship : target.ships)
			for (int i = 0; i < ship[1]; i++)
				if (cell(ship, i) == pos)
					hit = ship;
		target.shots[pos] = hit != null ? 1 : 2;
		seats[s].timeouts = 0;
		boolean over = hit != null;
		for (int[] ship : target.ships)
			over &= target.sunk(ship);
		if (over)
			settle(s);
		else {
			turn = hit != null ? s : 1 - s; // a hit earns another shot
			startClock();
		}
		for (int h = 0; h < 2; h++) {
			Actions ac = new Actions("GameUpdate", id);
			String p = ac.next("Fire");
			ac.st.put(p + "Hit", pos + (hit != null ? "_1" : "_0"));
			putSeat(ac.st, p + "Shooter.", s);
			if (hit != null && target.sunk(hit))
				ac.st.put(p + "SunkShip", ships(java.util.Collections.singletonList(hit), true));
			if (over)
				putEnd(ac, h, s);
			else
				putTurn(ac, h);
			send(h, ac.done());
		}
		if (over)
			sendBalances();
	}

	void doubleAction(Account a, String action) {
		int s = seatOf(a), other = 1 - s;
		if (s < 0 || state != PLAYING)
			return;
		if ("Request".equalsIgnoreCase(action) && s == turn && !doublePending && !seats[s].doubled && doubles < MAX_DOUBLES
				&& affords(seats[0].acc) && affords(seats[1].acc)) {
			doublePending = true;
			gen++;
			if (seats[other].acc.robot) {
				schedule(server.robotDelay, () -> answerDouble(other, true));
				return;
			}
			Actions ac = new Actions("GameUpdate", id);
			String p = ac.next("GamePopup");
			GameServer.put(ac.st, p, "Type", 0, "Title", "Double challenge", "Subtitle", a.name + " wants to double the prize to "
					+ 2 * prize, "Message", "Rejecting the challenge forfeits the game.");
			GameServer.putButtons(ac.st, p, "DoubleAccept", "Accept", null, "DoubleReject", "Reject", null);
			send(other, ac.done());
			schedule(DOUBLE_ANSWER_SECONDS * 1000L, () -> answerDouble(other, false));
		} else if (doublePending && s != turn) {
			answerDouble(s, "Accept".equalsIgnoreCase(action));
		} else if (!doublePending && s == turn) {
			Actions ac = new Actions("GameUpdate", id); // a refused request: the turn goes on
			putTurn(ac, s);
			send(s, ac.done());
		}
	}

	/** an accepted double doubles stake and prize; a refused one loses the game */
	private void answerDouble(int responder, boolean accept) {
		doublePending = false;
		if (!accept) {
			finish(turn, responder);
			return;
		}
		for (Seat seat : seats)
			seat.acc.balance -= seat.acc.robot ? 0 : stake;
		stake *= 2;
		prize *= 2;
		doubles++;
		seats[turn].doubled = true;
		startClock();
		for (int h = 0; h < 2; h++) {
			Actions ac = new Actions("GameUpdate", id);
			ac.st.put(ac.next("GameMessage") + "Message", seats[responder].acc.name + " accepted the double: the prize is " + prize);
			putTableBalance(ac);
			putTurn(ac, h);
			send(h, ac.done());
		}
		sendBalances();
	}

	/** pays the winner and counts the game; the table is over */
	private void settle(int winner) {
		state = ENDED;
		gen++;
		for (int s = 0; s < 2; s++) {
			Account a = seats[s].acc;
			a.played++;
			a.won += s == winner ? 1 : 0;
			a.experience += s == winner ? 100 : 25;
			a.balance += s == winner && !a.robot ? prize : 0;
		}
	}

	private void putEnd(Actions ac, int to, int winner) {
		boolean won = to == winner;
		GameServer.put(ac.st, ac.next("EndGame"), "Title", won ? "Victory" : "Defeat", "Subtitle", won ? "You have won " + prize
				+ " coins" : "You have lost " + stake + " coins", "Message", "Would you like to battle again?", "EntryFee", stake, "Won", won);
		putTableBalance(ac);
	}

	private void putTableBalance(Actions ac) {
		String p = ac.next("UpdateTableBalance");
		GameServer.put(ac.st, p, "Prize", prize, "Players.~Count", 2);
		for (int s = 0; s < 2; s++) {
			ac.st.put(p + "Players" + s + ".Balance", Long.toString(seats[s].acc.balance));
			putSeat(ac.st, p + "Players" + s + ".PlayerAtSeat.", s);
		}
	}

	private void sendBalances() {
		for (int s = 0; s < 2; s++)
			send(s, server.balanceUpdate(seats[s].acc));
	}

	/** the game ends without a last shot: the loser left, timed out or refused a double */
	private void finish(int winner, int loser) {
		settle(winner);
		for (int h = 0; h < 2; h++) {
			Actions ac = new Actions("GameUpdate", id);
			if (seats[loser].acc.table != this)
				putSeat(ac.st, ac.next("StandUp") + "PlayerAtSeat.", loser);
			putEnd(ac, h, winner);
			send(h, ac.done());
		}
		sendBalances();
	}

	/** leaving a game in progress loses it; the table goes when no human is left */
	void leave(Account a) {
		int s = seatOf(a);
		if (s >= 0 && state == WAITING && seats[1] != null) {
			decline(s, true);
			return;
		}
		if (s < 0)
			return;
		a.table = null;
		if (state == SELECT || state == PLAYING)
			finish(1 - s, s);
		gen++;
		if ((seats[0].acc.robot || seats[0].acc.table != this) && (seats[1] == null || seats[1].acc.robot || seats[1].acc.table != this)) {
			state = ENDED;
			server.removeTable(this);
		}
	}

	void say(Account a, String text) {
		StringProtocol st = GameServer.msg("ChatMessage", "Sender", a.name, "Message", text);
		putSeat(st, "PlayerAtSeat.", seatOf(a));
		send(0, st);
		send(1, st);
	}

	/** a gift to one player (toId) or to everyone at the table */
	void goods(Account from, String url, String toId) {
		StringProtocol st = GameServer.msg("GoodsDelivery", "GoodsUrl", url);
		putSeat(st, "From.", seatOf(from));
		int n = 0;
		for (int s = 0; s < 2; s++) {
			if (seats[s] != null && (toId == null || toId.equals(seats[s].acc.id))) {
				seats[s].goodsUrl = url;
				putSeat(st, "ToPlayers" + (n++) + ".", s);
			}
		}
		st.put("ToPlayers.~Count", Integer.toString(n));
		send(0, st);
		send(1, st);
	}

	/** a friend request between the two seats travels as an envelope */
	void requestDelivery(Account from, Account to) {
		StringProtocol st = GameServer.msg("RequestDelivery");
		putSeat(st, "From.", seatOf(from));
		putSeat(st, "ToPlayer.", seatOf(to));
		send(0, st);
		send(1, st);
	}
}
