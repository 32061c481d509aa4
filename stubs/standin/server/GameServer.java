// Stand-in game server. A game's server is not rebuilt here: this is a plain stand-in that lets
// the project's code run. It keeps everything in memory, listens on 127.0.0.1 only, speaks the
// client's framing (4-byte big-endian length + UTF-8 StringProtocol text, server first) and
// serves placeholder pictures over HTTP. Every payment ends unpaid.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.utils.Protector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameServer {

	static final String PROTECTOR_KEY = "YOUR_PROTECTOR_KEY";
	static final boolean LOG = Boolean.getBoolean("standin.server.log");

	record Category(int id, String name, long fee) {
	}

	static final Category[] CATEGORIES = {new Category(1, "Harbor", 100), new Category(2, "Coastal waters", 500),
			new Category(3, "Open sea", 2000), new Category(4, "Deep ocean", 10000), new Category(5, "Admiral's fleet", 50000)};
	// category title, id, name, price, currency (5 gold, 6 diamonds), picture
	static final String[][] GOODS = {{"Gifts", "1", "Rum barrel", "50", "5", "gift_box"},
			{"Gifts", "2", "Cannon", "100", "5", "cannon"}, {"Gifts", "3", "Target", "80", "5", "target"},
			{"Treasures", "4", "Gold coin", "200", "5", "coin_big_default"}, {"Treasures", "5", "Bonus chest", "5", "6", "bonus"},
			{"Treasures", "6", "Medal", "10", "6", "rank_image"}};
	static final String[] AVATARS = {"default_avatar", "pass_friend_pic", "rank_image", "victory_image", "lost_image", "cannon"};
	// id, application id, description
	static final String[][] DOWNLOAD_GAMES = {{"2", "org.standin.harborcards", "Harbor Cards"}, {"3", "org.standin.dicebay", "Dice Bay"}};

	final int port;
	private int httpPort;
	private final File resDir;
	long matchDelay = 3000, robotDelay = 1500;
	private boolean facebookActive = true;

	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<Integer, Table> tables = new LinkedHashMap<Integer, Table>();
	private final Set<Conn> conns = new HashSet<Conn>();
	private final List<String> received = new ArrayList<String>();
	private int nextTableId = 1000, nextGuest = 1001, nextToken = 1;
	private ServerSocket serverSocket;
	private HttpServer http;
	private ScheduledExecutorService scheduler;

	public GameServer(int port) {
		this(port, 0, new File("src/main/res/raw"));
	}

	/** httpPort 0 picks a free port; resDir holds the <name>_l.png pictures */
	public GameServer(int port, int httpPort, File resDir) {
		this.port = port;
		this.httpPort = httpPort;
		this.resDir = resDir;
	}

	/** args: [port (7707)] [http port (free)] [picture dir (src/main/res/raw)] */
	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 7707,
				args.length > 1 ? Integer.parseInt(args[1]) : 0, new File(args.length > 2 ? args[2] : "src/main/res/raw"));
		server.start();
		System.out.println("Stand-in game server on 127.0.0.1:" + server.port + ", pictures on port " + server.getHttpPort());
	}

	public synchronized void start() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(loopback, port));
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", this::serveHttp);
		http.start();
		httpPort = http.getAddress().getPort();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		daemon(this::acceptLoop);
	}

	public void stop() {
		List<Conn> open;
		synchronized (this) {
			open = new ArrayList<Conn>(conns);
		}
		close(serverSocket);
		for (Conn c : open)
			close(c.socket);
		http.stop(0);
		scheduler.shutdownNow();
	}

	public int getHttpPort() {
		return httpPort;
	}

	/** ms before a lone player gets the stand-in opponent, and before that opponent acts */
	public synchronized void setDelays(long matchMs, long robotMs) {
		matchDelay = matchMs;
		robotDelay = robotMs;
	}

	/** every request received so far, as sent ("~Type=...|..."), oldest first */
	public synchronized List<String> getReceived() {
		return new ArrayList<String>(received);
	}

	/** the fleet a seated player took, "vertical_length_position,..."; null before it is chosen */
	public synchronized String getFleet(String accountId) {
		Account a = accounts.get(accountId);
		int s = a == null || a.table == null ? -1 : a.table.seatOf(a);
		if (s < 0 || a.table.seats[s].ships == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int[] ship : a.table.seats[s].ships)
			sb.append(sb.length() > 0 ? "," : "").append(ship[0] + "_" + ship[1] + "_" + ship[2]);
		return sb.toString();
	}

	/** -1 for an unknown account */
	public synchronized long getBalance(String accountId) {
		Account a = accounts.get(accountId);
		return a == null ? -1 : a.balance;
	}

	/** an account that logs in with e-mail and password; returns its id */
	public synchronized String addAccount(String name, String email, String password) {
		Account a = newAccount(name);
		a.email = email;
		a.password = password;
		return a.id;
	}

	/** what a test may check of an account */
	public record Details(String name, String email, String password, String imageUrl, String fbUid) {
	}

	/** null for an unknown account */
	public synchronized Details getDetails(String accountId) {
		Account a = accounts.get(accountId);
		return a == null ? null : new Details(a.name, a.email, a.password, a.imageUrl, a.fbUid);
	}

	/** the game settings' FacebookActive */
	public synchronized void setFacebookActive(boolean active) {
		facebookActive = active;
	}

	public synchronized String getAccountId(String screenName) {
		for (Account a : accounts.values())
			if (!a.robot && a.name.equals(screenName))
				return a.id;
		return null;
	}

	/** the table the account sits at, -1 for none */
	public synchronized int getTableId(String accountId) {
		Account a = accounts.get(accountId);
		return a == null || a.table == null ? -1 : a.table.id;
	}

	// ---------------------------------------------------------------- connections

	final class Conn implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		Account acc;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			socket.setTcpNoDelay(true);
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		void send(StringProtocol st) {
			if (LOG)
				System.out.println("standin -> " + st);
			byte[] data = st.toString().getBytes(StandardCharsets.UTF_8);
			try {
				synchronized (out) {
					out.writeInt(data.length);
					out.write(data);
					out.flush();
				}
			} catch (IOException e) {
				close(socket);
			}
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				send(msg("ServerId", "TavorServerId", "standin-" + port));
				while (true) {
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					String text = new String(data, StandardCharsets.UTF_8);
					if (LOG)
						System.out.println("standin <- " + text);
					StringProtocol req = StringProtocol.parse(text);
					synchronized (GameServer.this) {
						received.add(text);
						try {
							handle(this, req);
						} catch (RuntimeException e) {
							e.printStackTrace();
							error(this, req, "General", "The server could not handle " + req.get("~Type"));
						}
					}
				}
			} catch (Exception e) {
				// connection gone (or a negative length / unreadable message)
			} finally {
				close(socket);
				synchronized (GameServer.this) {
					conns.remove(this);
					if (acc != null && acc.conn == this) {
						acc.conn = null;
						if (acc.table != null && acc.table.state == Table.WAITING)
							acc.table.leave(acc);
					}
				}
			}
		}
	}

	private void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				Conn c = new Conn(serverSocket.accept());
				synchronized (this) {
					conns.add(c);
				}
				daemon(c);
			} catch (IOException e) {
				// closed, or a failed accept
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "StandinServer");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	void send(Account a, StringProtocol st) {
		if (a.conn != null)
			a.conn.send(st);
	}

	/** runs r later under the server lock */
	void schedule(long ms, Runnable r) {
		scheduler.schedule(() -> {
			synchronized (GameServer.this) {
				try {
					r.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}, ms, TimeUnit.MILLISECONDS);
	}

	void removeTable(Table t) {
		tables.remove(t.id);
	}

	// ---------------------------------------------------------------- message helpers

	/** puts key/value pairs under prefix p */
	static StringProtocol put(StringProtocol st, String p, Object... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2)
			st.put(p + kv[i], kv[i + 1] instanceof Boolean ? ((Boolean) kv[i + 1] ? "True" : "False") : String.valueOf(kv[i + 1]));
		return st;
	}

	static StringProtocol msg(String type, Object... kv) {
		StringProtocol st = new StringProtocol();
		st.put("~Type", type);
		return put(st, "", kv);
	}

	static StringProtocol list(String name, int count) {
		return msg("List", "~Name", name, "Elements.~Count", count);
	}

	/** triples of action, text, param1 (null for none) */
	static void putButtons(StringProtocol st, String p, String... b) {
		st.put(p + "Buttons.~Count", Integer.toString(b.length / 3));
		for (int i = 0; i < b.length / 3; i++) {
			put(st, p + "Buttons" + i + ".", "Action", b[3 * i], "Text", b[3 * i + 1]);
			if (b[3 * i + 2] != null)
				st.put(p + "Buttons" + i + ".Param1", b[3 * i + 2]);
		}
	}

	private static void reply(Conn c, StringProtocol req, StringProtocol st) {
		if (req.get("MUId") != null)
			st.put("MUId", req.get("MUId"));
		c.send(st);
	}

	private void error(Conn c, StringProtocol req, String code, String message, int... invalidFields) {
		StringProtocol st = msg("ServerError", "~Code", code, "Message", message);
		if (invalidFields.length > 0)
			st.put("InvalidFields.~Count", Integer.toString(invalidFields.length));
		for (int i = 0; i < invalidFields.length; i++)
			st.put("InvalidFields" + i, Integer.toString(invalidFields[i]));
		putButtons(st, "", "CancelRequest", "OK", null);
		reply(c, req, st);
	}

	private static StringProtocol popup(String text) {
		return msg("ServerPopup", "Type", 0, "Text", text, "Buttons.~Count", 0);
	}

	private static int intOf(StringProtocol st, String key, int def) {
		try {
			return st.get(key) == null ? def : Integer.parseInt(st.get(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String url(String path) {
		return "http://127.0.0.1:" + httpPort + "/" + path;
	}

	/** compares a stored value with what the client sent, Protector-encoded when secured */
	private static boolean same(String plain, String sent, boolean secured) {
		if (plain == null || sent == null)
			return false;
		try {
			return secured ? Protector.encrypt(plain, PROTECTOR_KEY).trim().equals(sent.trim()) : plain.equals(sent);
		} catch (Exception e) {
			return false;
		}
	}

	/** the user id inside a Facebook token (the stand-in SDK's tokens end in "-<uid>") */
	private static String fbUid(String token) {
		return token == null || token.trim().length() == 0 ? null : token.substring(token.lastIndexOf('-') + 1);
	}

	private void putAccount(StringProtocol st, String p, Account a) {
		int rank = a.rank(), online = 0;
		for (String id : a.buddies)
			if (accounts.get(id).online())
				online++;
		put(st, p, "AccountId", a.id, "Name", a.name, "ImageUrl", a.imageUrl, "Balance", a.balance, "DiamondsBalance", a.diamonds,
				"Rank", rank, "Experience", a.experience, "LowerExperienceLevel", (rank - 1) * Account.XP_PER_RANK,
				"UpperExperienceLevel", rank * Account.XP_PER_RANK, "RegistrationProccess", a.registrationPercent() + "%",
				"OnlineFriendsCount", online);
	}

	private StringProtocol accountInfo(Account a) {
		StringProtocol st = msg("AccountInfo");
		putAccount(st, "", a);
		return st;
	}

	StringProtocol balanceUpdate(Account a) {
		return msg("AccountBalanceUpdate", "Balance", a.balance, "DiamondsBalance", a.diamonds);
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(Conn c, StringProtocol req) {
		String type = String.valueOf(req.get("~Type"));
		Account a = c.acc;
		if (type.equals("GetGameSettings")) {
			settings(c, req);
		} else if (type.equals("Login")) {
			login(c, req);
		} else if (type.equals("Register")) {
			register(c, req);
		} else if (type.equals("PasswordRecovery")) {
			passwordRecovery(c, req);
		} else if (type.equals("GetList") && "VirtualGoods".equals(req.get("~Name"))) {
			reply(c, req, virtualGoods());
		} else if (a == null) {
			error(c, req, "ReLogin", "Please log in again.");
		} else if (type.equals("Ping")) {
			reply(c, req, msg("Pong"));
		} else if (type.equals("GetAccountInfo")) {
			reply(c, req, accountInfo(a));
		} else if (type.equals("SetClientData")) {
			String data = req.get("Data");
			a.savedData = data == null || data.length() == 0 ? null : data;
		} else if (type.equals("ServerNotify")) {
			serverNotify(c, req);
		} else if (type.equals("SignOut")) {
			a.conn = null;
			c.acc = null;
		} else if (type.equals("GetList")) {
			getList(c, req);
		} else if (type.equals("ChangeAccountDetails") || type.equals("ChangeScreenName") || type.equals("ChangePassword")) {
			changeDetails(c, req, type);
		} else if (type.equals("SetPlayerAvatar")) {
			int i = intOf(req, "AvatarId", 0);
			if ("1".equals(req.get("ImageType")) && fbUid(req.get("FacebookToken")) != null)
				a.imageUrl = "Avatars/facebook_" + fbUid(req.get("FacebookToken")) + ".png";
			else if (i >= 1 && i <= AVATARS.length)
				a.imageUrl = "Avatars/" + AVATARS[i - 1] + ".png";
			reply(c, req, accountInfo(a));
		} else if (type.equals("EmailValidation")) {
			if (a.email == null) {
				error(c, req, "General", "Complete your registration with an e-mail address first.");
				return;
			}
			// No e-mail is sent and no link has to be followed. The request alone marks the
			// address verified, and the 500-coin bonus is paid only on the first validation.
			reply(c, req, msg("EmailSent", "Message", "Your e-mail address " + a.email + " is verified."));
			if (!a.emailValidated)
				bonus(a, 500);
			a.emailValidated = true;
		} else if (type.equals("AddFacebook") || type.equals("CheckFacebookLike")) {
			if (type.equals("AddFacebook") && !linkFacebook(c, req))
				return;
			// The like is not checked with Facebook: the request alone counts as a like. The
			// 500-coin bonus is paid only the first time, because liked stays true afterwards.
			if (type.equals("CheckFacebookLike") && !a.liked)
				bonus(a, 500);
			a.liked |= type.equals("CheckFacebookLike");
			reply(c, req, processOptions(a, false));
		} else if (type.equals("DownloadGamesStatus")) {
			for (int i = 0; i < intOf(req, "DownloadGames.~Count", 0); i++)
				a.games.put(req.get("DownloadGames" + i + ".GameId"), "True".equalsIgnoreCase(req.get("DownloadGames" + i + ".Exists")));
		} else if (type.equals("GetPaymentMethods")) {
			paymentMethods(c, req);
		} else if (type.startsWith("PayPal") || type.equals("BilltoMobileSetCheckout") || type.equals("DoInAppGoogleBilling")) {
			payment(c, req, type);
		} else if (type.equals("GetPlayerInfoList") || type.equals("PlayWithFriends")) {
			playerLists(c, req, type.equals("PlayWithFriends"));
		} else if (type.startsWith("Buddy")) {
			buddy(c, req, type);
		} else if (type.equals("NewConversationMessage")) {
			newConversationMessage(c, req);
		} else if (type.equals("DeleteConversation")) {
			a.convs.remove(req.get("BuddyId"));
			reply(c, req, msg("DeleteConversation", "BuddyId", req.get("BuddyId")));
		} else if (type.equals("MarkConversationStatus")) {
			Account.Conv conv = a.convs.get(req.get("BuddyId"));
			if (conv != null)
				conv.isNew = !"true".equalsIgnoreCase(req.get("Status"));
		} else if (type.equals("GetPlayerInfo")) {
			playerInfo(c, req);
		} else {
			game(c, req, type);
		}
	}

	// ---------------------------------------------------------------- settings, login, account

	private void settings(Conn c, StringProtocol req) {
		reply(c, req, msg("GameSettings", "BaseDownloadUrl", url(""), "TranslationVersion", "1.0", "GoodsVersion", "1.0",
				"LoggerUrl", url("log"), "MessageTimeOut", 20, "HelpUrl", url("help"), "FAQLink", url("faq"),
				"WidgetHelpLink", url("widget-help"), "RateUsActive", true, "RateUsTitle", "Rate us", "RateUsText", "Enjoying the battles?",
				"RateUsLoterryActive", true, "VersionDownloadUri", "market://details?id=com.telletia.seabattle", "ShareTitle", "Sea battle",
				"ShareMailSubject", "Join me for a sea battle", "ShareDownloadUri", url("download?client={CLIENTNAME}&ref={EXTERNALID}"), "TournamentPort", port,
				"PlatinumPort", port, "FacebookActive", facebookActive, "ZongActive", true, "TapjoyActive", true, "TapjoyPPA", 0,
				"ChatActive", true, "ComposeMessagesActive", true, "InviteFriendsActive", true, "IMMaxMessageLength", 140));
	}

	private Account newAccount(String name) {
		Account a = new Account(UUID.randomUUID().toString(), name, false);
		a.signature = UUID.randomUUID().toString();
		accounts.put(a.id, a);
		return a;
	}

	private Account facebookAccount(String uid) {
		for (Account a : accounts.values())
			if (uid.equals(a.fbUid))
				return a;
		Account a = newAccount("Captain " + uid.substring(Math.max(0, uid.length() - 4)));
		a.fbUid = uid;
		a.imageUrl = "Avatars/facebook_" + uid + ".png";
		return a;
	}

	private void login(Conn c, StringProtocol req) {
		int method = intOf(req, "LoginMethod", 0);
		boolean secured = "True".equalsIgnoreCase(req.get("IsSecured"));
		String uid = fbUid(req.get("FacebookToken"));
		Account found = method == 1 && uid != null ? facebookAccount(uid) : null;
		for (Account a : accounts.values()) {
			if (a.robot)
				continue;
			if (method == 0 && (same(a.email, req.get("LoginName"), secured) || same(a.name, req.get("LoginName"), secured))
					&& same(a.password, req.get("Password"), secured))
				found = a;
			if (method == 1 && uid == null && a.fbUid != null && same(a.fbUid + "|" + a.id, req.get("FacebookTrustedKey"), true))
				found = a;
			if (method == 2 && same(a.id, req.get("AccountId"), secured) && a.signature.equals(req.get("Signature")))
				found = a;
		}
		if (found != null)
			session(c, req, found, method);
		else if (method == 1)
			error(c, req, "FacebookLogin", "Please connect with Facebook again.");
		else
			error(c, req, "Login", method == 0 ? "Wrong e-mail or password." : "This guest account is unknown.");
	}

	private void register(Conn c, StringProtocol req) {
		int method = intOf(req, "RegisterMethod", 2);
		String uid = fbUid(req.get("FacebookToken"));
		int[] invalid = method == 0 ? invalidFields(null, req.get("ScreenName"), req.get("Password"), req.get("Email")) : new int[0];
		if (method == 1 && uid == null) {
			error(c, req, "FacebookLogin", "Please connect with Facebook again.");
		} else if (invalid.length > 0) {
			error(c, req, "Registration", "Please correct the marked fields.", invalid);
		} else if (method == 1) {
			session(c, req, facebookAccount(uid), method);
		} else {
			Account a = newAccount(method == 0 ? req.get("ScreenName").trim() : "Guest" + nextGuest++);
			if (method == 0) {
				a.password = req.get("Password");
				a.email = req.get("Email").trim();
			}
			session(c, req, a, method);
		}
	}

	private void session(Conn c, StringProtocol req, Account a, int method) {
		if (c.acc != null && c.acc != a && c.acc.conn == c)
			c.acc.conn = null;
		if (a.conn != null && a.conn != c)
			a.conn.acc = null;
		a.conn = c;
		c.acc = a;
		StringProtocol st = msg("LoginInfo", "SessionId", UUID.randomUUID(), "UtcServerTime", System.currentTimeMillis(),
				"Signature", a.signature, "LoginMethod", method, "GameServerDisplayName", "Stand-in",
				"NewConversations", a.newConversations());
		putAccount(st, "Account.", a);
		if (a.savedData != null && a.table != null && (a.table.state == Table.SELECT || a.table.state == Table.PLAYING))
			st.put("SavedData", a.savedData);
		int n = 0;
		for (String[] g : DOWNLOAD_GAMES)
			if (!Boolean.TRUE.equals(a.games.get(g[0])))
				put(st, "DownloadGames" + (n++) + ".", "GameId", g[0], "ApplicationId", g[1], "Description", g[2],
						"IconUrl", "Games/more_games_icon.png", "DownloadLink", url("games/" + g[1]));
		st.put("DownloadGames.~Count", Integer.toString(n));
		reply(c, req, st);
	}

	/** field codes: 1 screen name, 2 password, 3 e-mail; null values are not checked */
	private int[] invalidFields(Account self, String name, String password, String email) {
		boolean nameTaken = false, emailTaken = false;
		for (Account a : accounts.values()) {
			nameTaken |= a != self && name != null && a.name.equalsIgnoreCase(name.trim());
			emailTaken |= a != self && email != null && a.email != null && a.email.equalsIgnoreCase(email.trim());
		}
		boolean[] bad = {name != null && (name.trim().length() == 0 || name.trim().length() > 20 || nameTaken),
				password != null && password.length() < 4, email != null && (email.indexOf('@') < 1 || emailTaken)};
		int n = 0;
		int[] r = new int[3];
		for (int i = 0; i < 3; i++)
			if (bad[i])
				r[n++] = i + 1;
		return java.util.Arrays.copyOf(r, n);
	}

	private void changeDetails(Conn c, StringProtocol req, String type) {
		Account a = c.acc;
		String name = req.get("ScreenName"), password = req.get("Password"), email = req.get("Email");
		boolean details = type.equals("ChangeAccountDetails");
		if (details && "1".equals(req.get("LoginMethod"))) {
			if (!linkFacebook(c, req))
				return;
		} else if (details && (name == null || password == null || email == null)) {
			error(c, req, "Registration", "Please fill in all fields.", name == null ? 1 : password == null ? 2 : 3);
			return;
		} else {
			int[] invalid = invalidFields(a, name, password, email);
			if (invalid.length > 0) {
				error(c, req, "Registration", "Please correct the marked fields.", invalid);
				return;
			}
			if (name != null)
				a.name = name.trim();
			if (password != null)
				a.password = password;
			if (email != null && !email.trim().equalsIgnoreCase(String.valueOf(a.email)))
				a.emailValidated = false;
			if (email != null)
				a.email = email.trim();
		}
		reply(c, req, accountInfo(a));
	}

	private boolean linkFacebook(Conn c, StringProtocol req) {
		String uid = fbUid(req.get("FacebookToken"));
		for (Account other : accounts.values())
			if (uid != null && other != c.acc && uid.equals(other.fbUid))
				uid = null;
		if (uid == null) {
			error(c, req, "General", "This Facebook account cannot be connected.");
			return false;
		}
		if (c.acc.fbUid == null)
			bonus(c.acc, 1000);
		c.acc.fbUid = uid;
		return true;
	}

	private void bonus(Account a, long coins) {
		a.balance += coins;
		send(a, balanceUpdate(a));
	}

	private void passwordRecovery(Conn c, StringProtocol req) {
		String email = String.valueOf(req.get("Email")).trim();
		for (Account a : accounts.values())
			if (email.equalsIgnoreCase(a.email))
				req.put("Found", a.name);
		// No e-mail goes out here: the popup tells the client that a reminder was sent, but this
		// server only looks the address up and changes nothing else.
		if (req.get("Found") != null)
			reply(c, req, popup("A password reminder for " + req.get("Found") + " was sent to " + email + "."));
		else
			error(c, req, "General", "No account uses the e-mail address " + email + ".");
	}

	private void serverNotify(Conn c, StringProtocol req) {
		StringProtocol notify;
		try {
			notify = StringProtocol.parse(String.valueOf(req.get("Message")));
		} catch (Exception e) {
			notify = new StringProtocol();
		}
		// code 2 reports a purchase (never paid here), code 3 a game download the user was sent to
		notify.put("Status", "2".equals(notify.get("Code")) ? "Unpaid" : "Received");
		reply(c, req, msg("ServerNotify", "Message", notify));
	}

	// ---------------------------------------------------------------- lists

	private StringProtocol virtualGoods() {
		StringProtocol st = msg("VirtualGoods");
		List<String> titles = new ArrayList<String>();
		for (String[] g : GOODS)
			if (!titles.contains(g[0]))
				titles.add(g[0]);
		for (int i = 0; i < titles.size(); i++) {
			String p = "Elements" + i + ".";
			int n = 0;
			for (String[] g : GOODS)
				if (g[0].equals(titles.get(i)))
					put(st, p + "Goods" + (n++) + ".", "Id", g[1], "Name", g[2], "Price", g[3], "Currency", g[4],
							"SmallImageUrl", "Goods/" + g[5] + ".png", "BigImageUrl", "Goods/" + g[5] + ".png");
			put(st, p, "Title", titles.get(i), "ListCode", i + 1, "StartIndex", 0, "TotalCount", n, "Goods.~Count", n);
		}
		return put(st, "", "Elements.~Count", titles.size());
	}

	private void getList(Conn c, StringProtocol req) {
		Account a = c.acc;
		String name = String.valueOf(req.get("~Name"));
		StringProtocol st = list(name, 0);
		if (name.equals("TourTables")) {
			Account buddy = req.get("BuddyId") == null ? null : accounts.get(req.get("BuddyId"));
			long total = 0;
			for (Table t : tables.values())
				total += t.prize;
			put(st, "", "Elements.Title", buddy == null ? "Battles" : "Challenge " + buddy.name, "TotalPrize", total);
			int n = 0;
			for (Category cat : CATEGORIES)
				if (buddy == null || (buddy.balance >= cat.fee() && a.balance >= cat.fee()))
					put(st, "Elements" + (n++) + ".", "Name", cat.name(), "TableCategory", cat.id(), "EntryFee", cat.fee(),
							"MinimumRisk", cat.fee(), "MaxPrize", cat.fee() * 2 << Table.MAX_DOUBLES);
			st.put("Elements.~Count", Integer.toString(n));
		} else if (name.equals("Avatars")) {
			for (int i = 0; i < AVATARS.length; i++)
				put(st, "Elements" + i + ".", "Id", i + 1, "ImageUrl", "Avatars/" + AVATARS[i] + ".png");
			st.put("Elements.~Count", Integer.toString(AVATARS.length));
		} else if (name.equals("ProcessOptions")) {
			st = processOptions(a, true);
		} else if (name.equals("Servers")) {
			put(st, "", "Elements.~Count", 1, "Elements0.Name", "Stand-in", "Elements0.Address", "127.0.0.1", "Elements0.Port", port);
		} else if (name.equals("Conversations")) {
			List<Map.Entry<String, Account.Conv>> convs = new ArrayList<Map.Entry<String, Account.Conv>>(a.convs.entrySet());
			Collections.sort(convs, (x, y) -> Long.compare(y.getValue().lastTime(), x.getValue().lastTime()));
			put(st, "", "Elements.~Count", convs.size(), "NewConversations", a.newConversations());
			for (int i = 0; i < convs.size(); i++) {
				Account b = accounts.get(convs.get(i).getKey());
				Account.Conv conv = convs.get(i).getValue();
				put(st, "Elements" + i + ".", "BuddyId", b.id, "ScreenName", b.name, "ImageUrl", b.imageUrl,
						"MessageText", conv.messages.get(conv.messages.size() - 1)[1], "LastMessageTime", conv.lastTime(), "IsNew", conv.isNew);
			}
		} else if (name.equals("ConversationMessages")) {
			String buddyId = String.valueOf(req.get("BuddyId"));
			Account.Conv conv = a.convs.get(buddyId);
			List<String[]> messages = conv == null ? new ArrayList<String[]>() : conv.messages;
			if (conv != null)
				conv.isNew = false;
			put(st, "", "Elements.~Count", messages.size(), "NewConversations", a.newConversations());
			for (int i = 0; i < messages.size(); i++)
				put(st, "Elements" + i + ".", "BuddyId", buddyId, "SenderId", messages.get(i)[0],
						"MessageText", messages.get(i)[1], "MessageTime", messages.get(i)[2]);
		}
		reply(c, req, st);
	}

	/** completion steps: 1 Facebook, 2 e-mail, 3 like; a List reply or the top-level type */
	private StringProtocol processOptions(Account a, boolean asList) {
		StringProtocol st = asList ? list("ProcessOptions", 3) : msg("ProcessOptions", "Elements.~Count", 3);
		put(st, "", "Elements.Title", "Complete your registration: " + a.registrationPercent() + "%");
		put(st, "Elements0.", "Process", 1, "Status", a.fbUid != null ? 1 : 0, "Text", "Connect with Facebook", "Bonus", "1,000 coins");
		put(st, "Elements1.", "Process", 2, "Status", a.emailValidated ? 1 : 0, "Text", "Verify your e-mail address", "Bonus", "500 coins");
		put(st, "Elements2.", "Process", 3, "Status", a.liked ? 1 : 0, "Text", "Like our page", "Bonus", "500 coins", "LikeUrl", url("like"));
		return st;
	}

	// ---------------------------------------------------------------- payments (always unpaid)

	private void paymentMethods(Conn c, StringProtocol req) {
		int currency = intOf(req, "Currency", 5), only = intOf(req, "Method", -1), n = 0;
		// code, title, icon
		String[][] methods = {{"1", "PayPal", "paypal_logo"}, {"7", "Pay by phone bill", "bill_to_mobile_logo"},
				{"3", "Zong", "zong_logo"}, {"4", "Google Play", "google_icon"}};
		StringProtocol st = list("PaymentMethods", 0);
		String unit = currency == 6 ? "diamonds" : "coins";
		for (String[] m : methods) {
			if (only >= 0 && !Integer.toString(only).equals(m[0]))
				continue;
			String p = "Elements" + (n++) + ".";
			put(st, p, "Title", m[1], "Code", m[0], "Currency", currency, "IconUrl", "Payments/" + m[2] + ".png", "Custom", c.acc.id,
					"MerchantName", "Stand-in", "BaseUrl", url("zong"), "PaymentOptions.~Count", 2);
			for (int j = 0; j < 2; j++) {
				long credits = (currency == 6 ? 50 : 5000) * (j == 0 ? 1 : 3);
				put(st, p + "PaymentOptions" + j + ".", "Code", m[0], "Text", credits + " " + unit, "Amount", j == 0 ? "4.99" : "12.99",
						"CurrencySymbol", "$", "CreditsAmount", credits, "Description", credits + " " + unit, "Quantity", credits,
						"ProductId", currency * 10 + j + 1, "BestValue", j == 1);
			}
		}
		st.put("Elements.~Count", Integer.toString(n));
		reply(c, req, st);
	}

	private void payment(Conn c, StringProtocol req, String type) {
		StringProtocol st;
		if (type.equals("PayPalSetExpressCheckout")) {
			String token = "EC-" + nextToken++;
			st = msg(type, "Token", token, "Uri", url("paypal?token=" + token), "SuccessUrl", url("paypal/success"),
					"CancelUrl", url("paypal/cancel"));
		} else if (type.equals("BilltoMobileSetCheckout")) {
			st = msg(type, "StartUrl", url("billing?product=" + req.get("ProductId")), "BackUrl", url("billing/back"));
		} else {
			// a completed checkout or an in-app purchase to verify: refused, the balance stays
			st = type.equals("DoInAppGoogleBilling") ? msg(type, "NotifyIds", "") : accountInfo(c.acc);
			put(st, "", "Balance", c.acc.balance, "DiamondsBalance", c.acc.diamonds, "Popups.~Count", 1, "Popups0.Type", 0,
					"Popups0.Text", "The payment was not completed. Nothing was charged.", "Popups0.Buttons.~Count", 0);
		}
		reply(c, req, st);
	}

	// ---------------------------------------------------------------- friends, players, inbox

	/** one category of a player list, paged by StartIndex/Count; returns the next element index */
	private int putCategory(StringProtocol st, int i, StringProtocol req, String title, int category, int listCode,
			List<Account> players, Account me, boolean friends) {
		String p = "Elements" + i + ".";
		int start = Math.max(0, intOf(req, "StartIndex", 0)), end = Math.min(players.size(), start + intOf(req, "Count", 25));
		put(st, p, "Title", title, "Category", category, "ListCode", listCode, "TotalCount", players.size(), "StartIndex", start,
				"Players.~Count", Math.max(0, end - start));
		for (int k = start; k < end; k++) {
			String q = p + "Players" + (k - start) + ".";
			Account x = players.get(k);
			put(st, q, "Name", x.name, "Id", x.id, "ImageUrl", x.imageUrl, "Rank", x.rank(), "Balance", x.balance,
					"OnlineStatus", x.onlineStatus());
			Table t = challenge(x, me);
			if (friends && t != null)
				put(st, q, "Challenger", true, "TableId", t.id, "ChallengeCost", t.cat.fee());
			else if (friends)
				put(st, q, "Challenger", false);
			else
				put(st, q, "Position", k + 1, "Experience", x.experience, "Description", "Won " + x.won + " of " + x.played + " battles",
						"ActionStatus", x == me ? -1 : me.buddies.contains(x.id) ? 1 : me.requests.contains(x.id) ? 2 : 3);
		}
		return i + 1;
	}

	private Table challenge(Account from, Account to) {
		for (Table t : tables.values())
			if (t.state == Table.WAITING && to.id.equals(t.challengedId) && t.seats[0].acc == from)
				return t;
		return null;
	}

	private List<Account> accounts(Iterable<String> ids, boolean onlineOnly) {
		List<Account> r = new ArrayList<Account>();
		for (String id : ids)
			if (!onlineOnly || accounts.get(id).online())
				r.add(accounts.get(id));
		return r;
	}

	/** all players, best first: 0 by experience, 1 by balance, 2 by battles won */
	private List<Account> ranked(int by) {
		List<Account> r = new ArrayList<Account>();
		for (Account x : accounts.values())
			if (!x.robot)
				r.add(x);
		Comparator<Account> order = by == 0 ? Comparator.comparingInt((Account x) -> x.experience)
				: by == 1 ? Comparator.comparingLong((Account x) -> x.balance) : Comparator.comparingInt((Account x) -> x.won);
		Collections.sort(r, order.reversed());
		return r;
	}

	/** GetPlayerInfoList (buddies, hall of fame, leaderboard) and PlayWithFriends */
	private void playerLists(Conn c, StringProtocol req, boolean friends) {
		Account a = c.acc;
		int category = intOf(req, "Category", 1), code = intOf(req, "ListCode", -1), i = 0;
		StringProtocol st = list(friends ? "PlayingFriendsList" : "PlayerInfoList", 0);
		if (friends) {
			List<Account> online = new ArrayList<Account>();
			for (Account b : accounts(a.buddies, false))
				if (challenge(b, a) != null)
					online.add(b);
			for (Account b : accounts(a.buddies, true))
				if (!online.contains(b))
					online.add(b);
			if (code < 0 || code == 2)
				i = putCategory(st, i, req, "Online", 1, 2, online, a, true);
			if (code < 0 || code == 1)
				i = putCategory(st, i, req, "All friends", 1, 1, accounts(a.buddies, false), a, true);
		} else if (category == 1) {
			// tabs: online, all buddies, pending requests (BuddyUpdate lists use these tab indexes)
			if (code < 0 || code == 2)
				i = putCategory(st, i, req, "Online", 1, 2, accounts(a.buddies, true), a, false);
			if (code < 0 || code == 1)
				i = putCategory(st, i, req, "Buddies", 1, 1, accounts(a.buddies, false), a, false);
			if (code < 0 || code == 3)
				i = putCategory(st, i, req, "Pending", 1, 3, accounts(a.requests, false), a, false);
		} else if (category == 2) {
			i = putCategory(st, i, req, "Hall of Fame", 2, 3, ranked(2), a, false);
		} else {
			if (code < 0 || code == 1)
				i = putCategory(st, i, req, "Top players", 3, 1, ranked(0), a, false);
			if (code < 0 || code == 2)
				i = putCategory(st, i, req, "Richest", 3, 2, ranked(1), a, false);
		}
		st.put("Elements.~Count", Integer.toString(i));
		reply(c, req, st);
	}

	private void playerInfo(Conn c, StringProtocol req) {
		Account a = c.acc, x = accounts.get(req.get("PlayerId"));
		if (x == null) {
			error(c, req, "General", "This player is unknown.");
			return;
		}
		// Status 1 nothing to do, 2 may be added, 3 asked to be my buddy
		boolean none = x == a || x.robot || a.buddies.contains(x.id) || x.requests.contains(a.id);
		reply(c, req, msg("PlayerInfo", "Id", x.id, "Name", x.name, "ImageUrl", x.imageUrl, "Balance", x.balance, "Rank", x.rank(),
				"Experience", x.experience, "GamesPlayed", x.played, "GamesWon", x.won,
				"WinPrecentage", x.played == 0 ? 0 : x.won * 100 / x.played, "Status", a.requests.contains(x.id) ? 3 : none ? 1 : 2));
	}

	/** from/to are tab indexes of the buddy lists: 0 online, 1 all, 2 pending */
	private static StringProtocol buddyUpdate(String buddyId, int[] from, int[] to, int status) {
		StringProtocol st = msg("BuddyUpdate", "BuddyId", buddyId, "FromList.~Count", from.length, "ToList.~Count", to.length,
				"ActionStatus", status);
		for (int i = 0; i < from.length; i++)
			st.put("FromList" + i, Integer.toString(from[i]));
		for (int i = 0; i < to.length; i++)
			st.put("ToList" + i, Integer.toString(to[i]));
		return st;
	}

	private void buddy(Conn c, StringProtocol req, String type) {
		Account a = c.acc, b = accounts.get(req.get("BuddyId"));
		int[] none = {}, both = {0, 1}, all = {1}, pending = {2};
		if (b == null || b == a || b.robot) {
			error(c, req, "General", "This player cannot be your buddy.");
		} else if (type.equals("BuddyAdd") && !a.buddies.contains(b.id) && !a.requests.contains(b.id)) {
			b.requests.add(a.id);
			if (a.table != null && a.table == b.table)
				a.table.requestDelivery(a, b);
			else
				send(b, buddyUpdate(a.id, none, pending, 2));
		} else if ((type.equals("BuddyAccept") || type.equals("BuddyAdd")) && a.requests.remove(b.id)) {
			a.buddies.add(b.id);
			b.buddies.add(a.id);
			b.requests.remove(a.id);
			reply(c, req, buddyUpdate(b.id, pending, b.online() ? both : all, 1));
			send(b, buddyUpdate(a.id, none, both, 1));
		} else if (type.equals("BuddyReject")) {
			a.requests.remove(b.id);
			reply(c, req, buddyUpdate(b.id, pending, none, 3));
		} else if (type.equals("BuddyRemove")) {
			a.buddies.remove(b.id);
			b.buddies.remove(a.id);
			a.convs.remove(b.id);
			reply(c, req, buddyUpdate(b.id, b.online() ? both : all, none, 3));
			send(b, buddyUpdate(a.id, both, none, 3));
		} else if (type.equals("BuddyJoin")) {
			Table t = b.table;
			if (t == null || t.state != Table.WAITING || t.challengedId != null || t.seats[1] != null || a.balance < t.cat.fee()) {
				error(c, req, "General", b.name + " is not waiting for an opponent now.");
				return;
			}
			if (a.table != null)
				a.table.leave(a);
			a.tableMuid = req.get("MUId");
			t.start(a);
		} else if (!type.equals("BuddyAdd")) {
			reply(c, req, buddyUpdate(b.id, none, none, a.buddies.contains(b.id) ? 1 : 3));
		}
	}

	private void newConversationMessage(Conn c, StringProtocol req) {
		Account a = c.acc, b = accounts.get(req.get("BuddyId"));
		String text = String.valueOf(req.get("MessageText"));
		if (b == null || b.robot || b == a || text.trim().length() == 0) {
			error(c, req, "General", "The message could not be sent.");
			return;
		}
		String[] m = {a.id, text.length() > 140 ? text.substring(0, 140) : text, Long.toString(System.currentTimeMillis())};
		for (Account[] side : new Account[][]{{a, b}, {b, a}}) {
			Account.Conv conv = side[0].convs.get(side[1].id);
			if (conv == null)
				side[0].convs.put(side[1].id, conv = new Account.Conv());
			conv.messages.add(m);
			conv.isNew = side[0] == b;
			StringProtocol st = msg("NewConversationMessage", "BuddyId", side[1].id, "SenderId", a.id, "MessageText", m[1],
					"MessageTime", m[2], "NewConversations", side[0].newConversations());
			if (side[0] == a)
				reply(c, req, st);
			else
				send(b, st);
		}
	}

	// ---------------------------------------------------------------- the game

	static StringProtocol match(int type, String text, Table t, String... buttons) {
		StringProtocol st = msg("FindMatch", "Type", type, "Text", text);
		if (t != null)
			put(st, "", "TableId", t.id, "TableCategory", t.cat.id());
		putButtons(st, "", buttons);
		return st;
	}

	private void game(Conn c, StringProtocol req, String type) {
		Account a = c.acc;
		Table t = a.table;
		if (type.equals("FindMatch") || type.equals("FindTourSeat")) {
			findMatch(c, req, type.equals("FindTourSeat"));
		} else if (type.equals("AcceptChallenge") || type.equals("ConfirmMatch")) {
			// ConfirmMatch answers a challenge shown during a game, or declines a found match
			Table ch = tables.get(intOf(req, "TableId", -1));
			boolean accept = "true".equalsIgnoreCase(req.get("Accept"));
			if (ch != null && a.id.equals(ch.challengedId) && ch.state == Table.WAITING) {
				Account from = ch.seats[0].acc;
				if (!accept) {
					send(from, match(16, a.name + " declined your challenge.", ch, "CancelRequest", "OK", null));
					ch.leave(from);
				} else if (a.balance < ch.cat.fee()) {
					reply(c, req, match(14, "You need " + ch.cat.fee() + " coins for this battle.", null, "CancelRequest", "OK", null));
				} else {
					if (t != null)
						t.leave(a);
					// as over a network: the client marks itself loading right after it sends
					schedule(300, () -> {
						if (ch.state == Table.WAITING)
							ch.start(a);
					});
				}
			} else if (type.equals("AcceptChallenge") && accept) {
				reply(c, req, match(14, "This challenge is no longer open.", null, "CancelRequest", "OK", null));
			} else if (t != null && t == ch && t.state == Table.WAITING && t.seats[1] != null) {
				t.confirm(a, accept, "true".equalsIgnoreCase(req.get("DiscardPopup")));
			} else if (!accept && t != null && t == ch && t.state == Table.WAITING) {
				t.leave(a);
			}
		} else if (type.equals("GetTable")) {
			if (t != null && (t.state == Table.SELECT || t.state == Table.PLAYING) && intOf(req, "TableId", t.id) == t.id)
				reply(c, req, t.tableInfo(a));
			else
				error(c, req, "General", "This battle is over.");
		} else if (type.equals("LeaveTable")) {
			if (t != null && intOf(req, "TableId", t.id) == t.id)
				t.leave(a);
		} else if (t == null) {
			return;
		} else if (type.equals("SelectBoard")) {
			t.selectBoard(a, intOf(req, "BoardId", 0), req.get("Ships"));
		} else if (type.equals("Fire")) {
			t.fire(a, intOf(req, "Position", -1));
		} else if (type.equals("Double")) {
			t.doubleAction(a, req.get("Action"));
		} else if (type.equals("Say") && req.get("Message") != null && req.get("Message").trim().length() > 0) {
			t.say(a, req.get("Message"));
		} else if (type.equals("SendGoods")) {
			for (String[] g : GOODS) {
				boolean diamonds = g[4].equals("6");
				long price = Long.parseLong(g[3]);
				if (!g[1].equals(req.get("GoodsId")))
					continue;
				if ((diamonds ? a.diamonds : a.balance) < price) {
					reply(c, req, popup("You do not have enough " + (diamonds ? "diamonds" : "coins") + " for " + g[2] + "."));
					return;
				}
				a.diamonds -= diamonds ? price : 0;
				a.balance -= diamonds ? 0 : price;
				t.goods(a, "Goods/" + g[5] + ".png", req.get("ToOnePlayer"));
				send(a, balanceUpdate(a));
			}
		}
	}

	private void findMatch(Conn c, StringProtocol req, boolean direct) {
		Account a = c.acc, b = req.get("BuddyId") == null ? null : accounts.get(req.get("BuddyId"));
		if (a.table != null)
			a.table.leave(a);
		Category cat = null;
		for (Category k : CATEGORIES)
			if (k.id() == intOf(req, "TableCategory", 0))
				cat = k;
		// no category: join someone waiting, else the cheapest battle
		for (Table t : tables.values())
			if (cat == null && t.state == Table.WAITING && t.challengedId == null && t.seats[1] == null && a.balance >= t.cat.fee())
				cat = t.cat;
		cat = cat == null ? CATEGORIES[0] : cat;
		if (a.balance < cat.fee() || (req.get("BuddyId") != null && (b == null || b.robot || b == a || b.balance < cat.fee()))) {
			String text = a.balance < cat.fee() ? "You need " + cat.fee() + " coins to battle in " + cat.name() + "."
					: (b == null ? "Your buddy" : b.name) + " cannot accept a battle for " + cat.fee() + " coins.";
			reply(c, req, match(14, text, null, "CancelRequest", "OK", null));
			return;
		}
		Table t = null;
		for (Table w : tables.values())
			if (b == null && t == null && w.state == Table.WAITING && w.challengedId == null && w.seats[1] == null && w.cat == cat && w.seats[0].acc != a)
				t = w;
		boolean join = t != null;
		if (!join)
			tables.put(nextTableId, t = new Table(this, nextTableId++, cat, a, b == null ? null : b.id));
		String tableId = Integer.toString(t.id);
		if (b != null) {
			reply(c, req, put(match(12, "Waiting for " + b.name + " to accept your challenge", t, "LeaveTable", "Cancel", tableId),
					"", "BuddyId", b.id, "BuddyName", b.name));
			send(b, put(match(15, a.name + " challenges you to a battle for " + cat.fee() + " coins", t, "ChallengeAccept", "Accept",
					tableId, "ChallengeReject", "Reject", tableId), "", "Title", "Challenge", "BuddyId", a.id, "BuddyName", a.name,
					"BuddyImageURL", a.imageUrl));
		} else if (direct) {
			a.tableMuid = req.get("MUId");
			t.start(join ? a : robot());
		} else {
			reply(c, req, match(10, "Searching for an opponent", t, "LeaveTable", "Cancel", tableId));
			final Table waiting = t;
			if (join)
				t.found(a);
			else
				schedule(matchDelay, () -> {
					if (waiting.state == Table.WAITING && waiting.seats[1] == null && tables.get(waiting.id) == waiting)
						waiting.start(robot());
				});
		}
	}

	/** a fresh stand-in opponent the server plays */
	private Account robot() {
		String[] names = {"Admiral Bot", "Captain Bot", "Commodore Bot", "Bosun Bot"};
		Account r = new Account("bot-" + UUID.randomUUID(), names[nextTableId % names.length], true);
		r.imageUrl = "Avatars/" + AVATARS[2] + ".png";
		r.experience = 1200;
		accounts.put(r.id, r);
		return r;
	}

	// ---------------------------------------------------------------- HTTP: pictures and pages

	private void serveHttp(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		if (path.endsWith(".png") || path.endsWith("/picture")) { // "/picture": a Facebook profile picture
			String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
			File f = new File(resDir, name + "_l.png");
			f = f.isFile() ? f : new File(resDir, name + ".png");
			f = f.isFile() ? f : new File(resDir, "default_avatar_l.png");
			if (!f.isFile()) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			body = Files.readAllBytes(f.toPath());
			ex.getResponseHeaders().set("Content-Type", "image/png");
		} else {
			boolean pay = path.startsWith("/paypal") || path.equals("/billing") || path.startsWith("/zong");
			String back = path.startsWith("/paypal") ? url("paypal/cancel") : url("billing/back");
			body = ("<html><body><h3>" + path + "</h3><p>" + (pay ? "Payments are not available here. Nothing was charged.</p><p><a href=\""
					+ back + "\">Back</a>" : "A page of the stand-in game server.") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		}
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
