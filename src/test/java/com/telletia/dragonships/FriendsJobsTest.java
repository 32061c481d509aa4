/*
 * Runs the app under Robolectric as a guest, with Peer players that speak the wire protocol. It
 * checks playing with friends, challenges, the leaderboard, friend requests, invites and the
 * inbox. Each test first calls playAsGuest to reach the main menu, then makes peers send requests,
 * drives the app's screens and dialogs, and reads the answers that reach each peer. Waiting
 * helpers poll through waitUntil with timeouts. shown joins the screen text with the text of the
 * topmost showing dialog, and requests counts the lines the server received by type.
 */
package com.telletia.dragonships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telletia.dragonships.activitys.GameActivity;
import com.telletia.dragonships.activitys.InboxActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.activitys.PlayWithFriendsActivity;
import com.telletia.dragonships.activitys.PlayerInfoListActivity;
import com.telletia.dragonships.activitys.WelcomeActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.components.ChallengeCostPopup;
import com.telletia.dragonships.components.game.GameBoard;
import com.telletia.dragonships.components.game.GameView;
import com.telletia.dragonships.components.game.PlayerInfo;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.conn.StringProtocol;
import com.telletia.infra.ui.components.UIComponent;
import com.telletia.infra.utils.AppGenUtils;

/** Friends, challenges and the inbox, with a second player beside the app. */
public class FriendsJobsTest extends AppHost {

	/** The other player: a guest that speaks the wire protocol to the stand-in server. */
	static class Peer extends WirePeer {
		Peer() throws Exception {
		}

		/** the Status the server shows this player for the other: 1 nothing to do, 2 may add, 3 asked me */
		String statusOf(String otherId) throws Exception {
			// Sends GetPlayerInfo about otherId and returns the Status field of the PlayerInfo
			// answer. For example, it reads 2 after the app rejects or removes this peer, and 3
			// after the app sent this peer a request.
			return ask("PlayerInfo", "~Type", "GetPlayerInfo", "PlayerId", otherId).get("Status");
		}
	}

	/** the peer writes to the app, which takes the message in on the menu */
	private void message(Peer from, String text) throws Exception {
		// The message is addressed to the app's account id, and the pump gives the menu time to
		// take it in.
		from.ask("NewConversationMessage", "~Type", "NewConversationMessage", "BuddyId", myId(), "MessageText", text);
		pump(300);
	}

	/** pumps the app until the peer has a message of this type */
	private StringProtocol received(final Peer peer, final String type) {
		// A one-element array lets the anonymous Callable hand the message it took back to this
		// method.
		final StringProtocol[] st = new StringProtocol[1];
		waitUntil(peer.name + " gets " + type, 10000, new Callable<Boolean>() {
			public Boolean call() {
				// The assignment inside the test keeps the message that ended the wait.
				return (st[0] = peer.take(type)) != null;
			}
		});
		return st[0];
	}

	private void waitText(final String text) {
		waitUntil("\"" + text + "\"", 10000, new Callable<Boolean>() {
			public Boolean call() {
				return shown().contains(text);
			}
		});
	}

	/** the latest dialog still showing (a later loading spinner may have closed above it) */
	private static Dialog top() {
		// Returns null when no dialog is showing. shown checks for that, but clickInDialog and
		// closeDialogWithBack expect a dialog.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
	}

	/** the screen's text and that of the topmost showing dialog */
	private String shown() {
		StringBuilder sb = new StringBuilder(visibleText());
		if (top() != null)
			collect(top().getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private void clickInDialog(String text) {
		View v = find(top().getWindow().getDecorView(), text);
		assertNotNull("no " + text + " in " + shown(), v);
		v.performClick();
		pump(50);
	}

	private void closeDialogWithBack() {
		// Only the key-down event of the Back key is sent to the dialog.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pump(50);
	}

	/** how many requests of this type the server got */
	private int requests(String type) {
		int n = 0;
		for (String r : server.getReceived())
			n += r.startsWith("~Type=" + type + "|") ? 1 : 0;
		return n;
	}

	private DataStoredManager db() {
		return AppManager.getInstance().getDB();
	}

	private String tr(String key) {
		return db().getTranslation(key);
	}

	private String myId() {
		return db().getAccountId();
	}

	private void playAsGuest() {
		launch();
		waitFor(WelcomeActivity.class, 30000);
		click(R.id.BtnGuest);
		waitFor(MainMenuActivity.class, 30000);
		pump(300);
	}

	/** the peer asks, the app says yes (answering a request has its own test) */
	private void befriend(Peer peer) throws Exception {
		// The peer asks first, then the app accepts through its API rather than its screens.
		// Waiting for BuddyUpdate at the peer makes sure the friendship exists before the test
		// goes on.
		peer.send("~Type", "BuddyAdd", "BuddyId", myId());
		pump(300);
		AppManager.getInstance().getApi().buddyAction(peer.id, 3, true);
		received(peer, "BuddyUpdate");
	}

	/** the shown row of this list whose PlayerName is name, or null */
	private View row(int listId, String name) {
		// Only rows laid out as children are searched, so a row scrolled out of view is not found.
		// names reads the adapter instead.
		ListView list = (ListView) current().findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView n = (TextView) list.getChildAt(i).findViewById(R.id.PlayerName);
			if (n != null && name.equals(n.getText().toString()))
				return list.getChildAt(i);
		}
		return null;
	}

	private View waitRow(final int listId, final String name) {
		waitUntil("row " + name, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return row(listId, name) != null;
			}
		});
		// The row is looked up again because the wait keeps only a yes or no.
		return row(listId, name);
	}

	private PlayerInfoListActivity openFriends() {
		click(R.id.friendsLayout);
		PlayerInfoListActivity a = waitFor(PlayerInfoListActivity.class, 10000);
		// The tab label "Pending (" appears once the friends lists have loaded.
		waitText("Pending (");
		return a;
	}

	private String tab(int id) {
		return ((TextView) current().findViewById(id)).getText().toString();
	}

	private void chooseFromList(int item) {
		// Items are chosen by index. In the tests, 0 opens a conversation and 2 asks to delete.
		shadowOf((AlertDialog) top()).clickOnItem(item);
		pump(100);
	}

	private int rows(int listId) {
		// The count covers every adapter row, including page buttons and day separators.
		return ((ListView) current().findViewById(listId)).getAdapter().getCount();
	}

	// ------------------------------------------------------------------ play with friends

	@Test
	public void playWithFriendsListsOnlineFriendsAndChallengers() throws Exception {
		playAsGuest();
		touchMenuIcon("PLAY_WITH_FRIENDS");
		waitFor(PlayWithFriendsActivity.class, 10000);
		// With no friends, the screen shows the empty-list text before any peer exists.
		waitText(tr("NO_BUDDIES_ONLINE"));
		pressBack();

		Peer challenger = new Peer(), online = new Peer();
		befriend(challenger);
		befriend(online);
		challenger.ask("FindMatch", "~Type", "FindMatch", "TableCategory", "1", "BuddyId", myId());
		// Closing the challenge popup with Back leaves the challenge in the list, where the row is
		// checked.
		waitText(challenger.name + " challenges you");
		closeDialogWithBack();
		touchMenuIcon("PLAY_WITH_FRIENDS");
		waitFor(PlayWithFriendsActivity.class, 10000);

		View c = waitRow(R.id.FriendsList, challenger.name), o = waitRow(R.id.FriendsList, online.name);
		// A challenger's row shows the challenged-for label, the amount "100" and Accept and
		// Reject buttons. A plain online friend's row hides the label and offers a challenge.
		assertEquals(tr("CHALLENGED_FOR") + " ", ((TextView) c.findViewById(R.id.DateText)).getText().toString());
		assertEquals("100", ((TextView) c.findViewById(R.id.Date)).getText().toString());
		assertEquals(tr("BUTTON_ACCEPT"), ((TextView) c.findViewById(R.id.Btn1)).getText().toString());
		assertEquals(tr("BUTTON_REJECT"), ((TextView) c.findViewById(R.id.Btn2)).getText().toString());
		assertEquals(View.GONE, o.findViewById(R.id.DateText).getVisibility());
		assertEquals("5,000", ((TextView) o.findViewById(R.id.Date)).getText().toString());
		assertEquals(tr("CHALLENGE"), ((TextView) o.findViewById(R.id.Btn1)).getText().toString());

		// 27 friends online: a page of 25 and a next-page button, which shows the other two
		pressBack();
		List<String> all = new ArrayList<String>(List.of(challenger.name, online.name));
		for (int i = 0; i < 25; i++) {
			Peer p = new Peer();
			befriend(p);
			all.add(p.name);
		}
		touchMenuIcon("PLAY_WITH_FRIENDS");
		waitFor(PlayWithFriendsActivity.class, 10000);
		waitRow(R.id.FriendsList, challenger.name);
		final ListView list = (ListView) current().findViewById(R.id.FriendsList);
		List<String> page1 = names(list);
		assertEquals(25, page1.size());
		// The 25 friends of page one plus one next-page row make 26 adapter rows.
		assertEquals(26, list.getAdapter().getCount());
		// getView builds the next-page row straight from the adapter, so it can be clicked even if
		// it is not laid out.
		list.getAdapter().getView(25, null, list).performClick();
		// Page two holds three adapter rows, of which names finds two with a PlayerName. These
		// must be exactly the 27 friends minus page one.
		waitUntil("page 2", 10000, () -> list.getAdapter().getCount() == 3);
		List<String> page2 = names(list);
		all.removeAll(page1);
		Collections.sort(all);
		Collections.sort(page2);
		assertEquals(all, page2);
	}

	/** the player names in every row of the list's adapter */
	private static List<String> names(ListView list) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView n = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.PlayerName);
			if (n != null)
				r.add(n.getText().toString());
		}
		return r;
	}

	@Test
	public void challengeCostPopupSendsNothingUntilACostIsPickedThenTheMatchStarts() throws Exception {
		playAsGuest();
		Peer friend = new Peer();
		befriend(friend);
		touchMenuIcon("PLAY_WITH_FRIENDS");
		waitFor(PlayWithFriendsActivity.class, 10000);
		View r = waitRow(R.id.FriendsList, friend.name);

		r.findViewById(R.id.Btn1).performClick();
		waitUntil("cost popup", 10000, () -> top() instanceof ChallengeCostPopup);
		assertEquals(tr("SELECT_PREFERRED_CHALLENGE_TEXT"), ((TextView) top().findViewById(R.id.Title)).getText().toString());
		Dialog cancelled = top();
		click(R.id.CancelBtn);
		// Cancel closes the popup at once and sends nothing.
		assertFalse(cancelled.isShowing());
		r.findViewById(R.id.Btn1).performClick();
		waitUntil("cost popup", 10000, () -> top() instanceof ChallengeCostPopup);
		ListView costs = (ListView) top().findViewById(R.id.CostList);
		// The cost list fills after opening, so the test waits for its three rows before reading
		// the second, "500".
		waitUntil("costs", 5000, () -> costs.getChildCount() == 3);
		assertEquals("500", ((TextView) costs.getChildAt(1).findViewById(R.id.Text)).getText().toString());
		click(R.id.AcceptBtn);
		pump(500);
		assertTrue("no row picked: popup stays", top() instanceof ChallengeCostPopup);
		// Accept without a chosen row keeps the popup open and sends no FindMatch.
		assertEquals("no row picked: nothing sent", 0, requests("FindMatch"));

		costs.getChildAt(1).findViewById(R.id.ItemLayout).performClick();
		pump(100);
		click(R.id.AcceptBtn);
		StringProtocol challenge = received(friend, "FindMatch");
		// After the second row is picked, the friend receives a FindMatch with Type 15 and
		// TableCategory 2.
		assertEquals("15", challenge.get("Type"));
		assertEquals("2", challenge.get("TableCategory"));
		// The friend accepts with the TableId it received, and the app then enters the game and
		// sends TableInfo to the friend.
		friend.send("~Type", "AcceptChallenge", "TableId", challenge.get("TableId"), "BuddyId", myId(), "Accept", "true");
		waitFor(GameActivity.class, 10000);
		assertNotNull(received(friend, "TableInfo"));
	}

	@Test
	public void challengeIsDeclinedFromThePopupOrTheListAndAcceptedFromTheList() throws Exception {
		playAsGuest();
		Peer friend = new Peer();
		befriend(friend);
		// The same challenge is sent in three rounds, each answered in a different way.
		String[] challenge = {"~Type", "FindMatch", "TableCategory", "1", "BuddyId", myId()};

		friend.ask("FindMatch", challenge);
		waitText(friend.name + " challenges you");
		clickInDialog(tr("BUTTON_REJECT"));
		// Rejecting in the popup reaches the friend as a FindMatch with Type 16.
		assertEquals("16", received(friend, "FindMatch").get("Type"));

		friend.ask("FindMatch", challenge);
		waitText(friend.name + " challenges you");
		closeDialogWithBack();
		touchMenuIcon("PLAY_WITH_FRIENDS");
		waitFor(PlayWithFriendsActivity.class, 10000);
		waitRow(R.id.FriendsList, friend.name).findViewById(R.id.Btn2).performClick();
		// Reject on the list row after the popup was dismissed also gives Type 16.
		assertEquals("16", received(friend, "FindMatch").get("Type"));
		pressBack();

		friend.ask("FindMatch", challenge);
		waitText(friend.name + " challenges you");
		closeDialogWithBack();
		touchMenuIcon("PLAY_WITH_FRIENDS");
		waitFor(PlayWithFriendsActivity.class, 10000);
		// Btn1 on the challenger's row accepts, which leads into the game.
		waitRow(R.id.FriendsList, friend.name).findViewById(R.id.Btn1).performClick();
		waitFor(GameActivity.class, 10000);
		assertNotNull(received(friend, "TableInfo"));
	}

	// ------------------------------------------------------------------ friends list and leaderboard

	@Test
	public void leaderboardPagesThroughPlayersAndItsAddFriendButtonSendsNothing() throws Exception {
		playAsGuest();
		Peer[] peers = new Peer[26];
		for (int i = 0; i < peers.length; i++)
			peers[i] = new Peer();
		touchMenuIcon("LEADER_BOARD");
		waitFor(PlayerInfoListActivity.class, 10000);
		View first = waitRow(R.id.FriendsList, peers[0].name);
		assertEquals("Top players", tab(R.id.Tab1Btn));
		assertEquals("Richest", tab(R.id.Tab2Btn));
		// 26 peers make two pages.
		assertEquals(26, rows(R.id.FriendsList)); // you and 24 players, then the next-page button

		assertEquals(tr("ADD_BUDDY"), ((TextView) first.findViewById(R.id.Btn1)).getText().toString());
		first.findViewById(R.id.Btn1).performClick();
		// The leaderboard's add-friend button sends no BuddyAdd at all.
		pump(500);
		assertEquals(0, requests("BuddyAdd"));

		ListView list = (ListView) current().findViewById(R.id.FriendsList);
		// Scrolling to row 25 lays out the next-page button so clickText can find it.
		list.setSelection(25);
		pump(200);
		clickText(tr("BUTTON_NEXT_PAGE"));
		waitRow(R.id.FriendsList, peers[25].name);
		assertEquals(3, rows(R.id.FriendsList)); // previous-page button, two players
		// peers[24] and peers[25] share page two, and going back restores the full first page.
		assertNotNull(row(R.id.FriendsList, peers[24].name));
		clickText(tr("BUTTON_PREV_PAGE"));
		waitRow(R.id.FriendsList, peers[0].name);
		assertEquals(26, rows(R.id.FriendsList));
	}

	@Test
	public void inviteFriendsOpensTheShareChooserOnceAndIsHiddenWhenInvitesAreOff() throws Exception {
		playAsGuest();
		PlayerInfoListActivity list = openFriends();
		View invite = list.findViewById(R.id.InviteFriends);
		assertEquals(View.VISIBLE, invite.getVisibility());
		click(R.id.InviteFriends);
		// The outside list holds the intents the app started outside itself: exactly one chooser,
		// wrapping an ACTION_SEND whose text carries the player's id and ends with the invitation
		// line.
		assertEquals(1, outside.size());
		Intent chooser = outside.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Sea battle", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Join me for a sea battle", share.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("http://127.0.0.1:") && text.contains(myId()) && text.endsWith("\n\nJoin me for a sea battle"));
		click(R.id.InviteFriends);
		// A second tap opens no second chooser while the share is still open.
		assertEquals("one chooser until the screen is back", 1, outside.size());
		pressBack();

		// With invites off in the game settings, the button is INVISIBLE rather than GONE when the
		// list opens again.
		db().getGameSettingsData().inviteFriendsActive = false;
		touchMenuIcon("LEADER_BOARD");
		View hidden = waitFor(PlayerInfoListActivity.class, 10000).findViewById(R.id.InviteFriends);
		assertEquals(View.INVISIBLE, hidden.getVisibility());
	}

	@Test
	public void friendRequestsAreAcceptedOrRejectedFromThePendingTab() throws Exception {
		playAsGuest();
		Peer asker = new Peer(), other = new Peer();
		asker.send("~Type", "BuddyAdd", "BuddyId", myId());
		other.send("~Type", "BuddyAdd", "BuddyId", myId());
		// Two peers ask before the friends screen opens, so the Pending tab counts 2.
		pump(300);
		openFriends();
		assertEquals("Pending (2)", tab(R.id.Tab3Btn));
		click(R.id.Tab3Btn);
		View r = waitRow(R.id.FriendsList, asker.name);
		assertEquals(tr("BUTTON_ACCEPT"), ((TextView) r.findViewById(R.id.Btn1)).getText().toString());
		assertEquals(tr("BUTTON_REJECT"), ((TextView) r.findViewById(R.id.Btn2)).getText().toString());

		r.findViewById(R.id.Btn1).performClick();
		// Accepting sends the asker a BuddyUpdate with ActionStatus 1.
		assertEquals("1", received(asker, "BuddyUpdate").get("ActionStatus"));
		// The accepted peer moves into the Online and Buddies tabs, and Pending drops to 1.
		waitUntil("moved to the friends tabs", 10000, () -> tab(R.id.Tab1Btn).equals("Online (1)")
				&& tab(R.id.Tab2Btn).equals("Buddies (1)") && tab(R.id.Tab3Btn).equals("Pending (1)"));
		assertEquals("1", asker.statusOf(myId()));

		waitRow(R.id.FriendsList, other.name).findViewById(R.id.Btn2).performClick();
		waitUntil("rejected", 10000, () -> tab(R.id.Tab3Btn).equals("Pending (0)"));
		assertNull(row(R.id.FriendsList, other.name));
		// A rejected asker gets no BuddyUpdate and sees Status 2.
		assertEquals("2", other.statusOf(myId()));
		assertNull(other.take("BuddyUpdate"));
	}

	@Test
	public void friendIsRemovedOnlyAfterTheConfirmation() throws Exception {
		playAsGuest();
		Peer friend = new Peer();
		befriend(friend);
		openFriends();
		assertEquals("Buddies (1)", tab(R.id.Tab2Btn));
		View r = waitRow(R.id.FriendsList, friend.name);
		assertEquals(tr("MORE"), ((TextView) r.findViewById(R.id.Btn2)).getText().toString());

		r.findViewById(R.id.Btn2).performClick();
		// The MORE button opens an item list, where item 2 leads to the delete confirmation naming
		// the friend.
		chooseFromList(2);
		assertTrue(shown().contains(tr("DELETE_BUDDY_MESSAGE") + friend.name));
		clickInDialog(tr("BUTTON_CANCEL"));
		pump(300);
		// Cancel leaves the friendship as it is and sends no BuddyRemove.
		assertEquals(0, requests("BuddyRemove"));

		r.findViewById(R.id.Btn2).performClick();
		chooseFromList(2);
		clickInDialog(tr("BUTTON_DELETE_FRIEND"));
		// Removal reaches the friend as a BuddyUpdate with ActionStatus 3.
		assertEquals("3", received(friend, "BuddyUpdate").get("ActionStatus"));
		waitUntil("row removed", 10000, () -> tab(R.id.Tab2Btn).equals("Buddies (0)") && row(R.id.FriendsList, friend.name) == null);
		assertEquals("2", friend.statusOf(myId()));
	}

	@Test
	public void addFriendFromThePlayerInfoInAGame() throws Exception {
		playAsGuest();
		Peer opponent = new Peer();
		opponent.ask("FindMatch", "~Type", "FindMatch", "TableCategory", "1", "BuddyId", myId());
		waitText(opponent.name + " challenges you");
		clickInDialog(tr("BUTTON_ACCEPT"));
		final GameView game = (GameView) waitFor(GameActivity.class, 10000).findViewById(R.id.game_id);
		// Accepting a challenge opens the game, and the test waits until the opponent's seat is
		// visible.
		waitUntil("seats", 10000, () -> game.opponent != null && game.opponent.isVisible);
		pump(500);
		// both choose a board; the player's info opens from the battle field only
		opponent.send("~Type", "SelectBoard", "BoardId", "0");
		// selectButton is a private field of GameBoard, so reflection reads it to tap it. The
		// opponent has already chosen board 0, so both choices lead to the battle field.
		java.lang.reflect.Field select = GameBoard.class.getDeclaredField("selectButton");
		select.setAccessible(true);
		tap(game, (UIComponent) select.get(game.board));
		waitUntil("battle field", 10000, () -> game.currentScreen == GameView.CanvasScreen.BATTLE_FIELD);
		pump(300);

		// Tapping the opponent's seat on the battle field opens its PlayerInfo dialog.
		tap(game, game.opponent);
		waitUntil("player info", 10000, () -> top() instanceof PlayerInfo);
		assertTrue(shown().contains(opponent.name));
		click(R.id.PlayerActionBtn);
		StringProtocol delivery = received(opponent, "RequestDelivery");
		assertEquals(myId(), delivery.get("From.PlayerId"));
		// The friend request reaches the opponent as a RequestDelivery from the app's player, and
		// the server then shows Status 3.
		assertEquals("3", opponent.statusOf(myId()));
	}

	private void tap(GameView game, UIComponent c) {
		// Aims at the middle of the component's rect, shifted by the view's screen offsets into
		// touch coordinates.
		float x = c.rect.x + c.rect.width / 2 + game.getScreenHorizontalOffset();
		float y = c.rect.y + c.rect.height / 2 + game.getScreenVerticalOffset();
		long t = SystemClock.uptimeMillis();
		// Down and up are sent at the same time and place, so the view receives a tap.
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		pump(50);
	}

	// ------------------------------------------------------------------ messages

	@Test
	public void messageAFriendFromTheFriendsList() throws Exception {
		playAsGuest();
		Peer friend = new Peer();
		befriend(friend);
		openFriends();
		waitRow(R.id.FriendsList, friend.name).findViewById(R.id.Btn2).performClick();
		// In the MORE list, item 0 opens a conversation with that friend in the inbox.
		chooseFromList(0);
		InboxActivity inbox = waitFor(InboxActivity.class, 10000);
		// The reply button reads as the send label once the new conversation is open.
		waitUntil("conversation", 10000, () -> tr("BUTTON_SEND").equals(((TextView) inbox.findViewById(R.id.ReplyBtn)).getText().toString()));
		assertTrue(visibleText().contains(friend.name));

		((EditText) inbox.findViewById(R.id.EditText)).setText("Ahoy");
		click(R.id.ReplyBtn);
		StringProtocol m = received(friend, "NewConversationMessage");
		assertEquals("Ahoy", m.get("MessageText"));
		// The sent message carries the app's account id as SenderId.
		assertEquals(myId(), m.get("SenderId"));
		waitText("Ahoy");
	}

	@Test
	public void inboxMarksNewConversationsAndShowsItsTextWhenEmpty() throws Exception {
		playAsGuest();
		click(R.id.MsgBtnTop);
		waitFor(InboxActivity.class, 10000);
		// parseNewLine turns the stored text into the form shown on screen before the text is
		// matched.
		waitText(AppGenUtils.parseNewLine(tr("EMPTY_CONV_LIST")));
		assertTrue(visibleText().contains(tr("CLICK_EMPTY_CONV_LIST")));
		click(R.id.EmptyListBtn);
		waitFor(PlayerInfoListActivity.class, 10000);
		pressBack();
		// Two Back presses return from the friends list through the inbox to the menu.
		pressBack();

		Peer first = new Peer(), second = new Peer();
		message(first, "Hello");
		message(second, "Hi there");
		click(R.id.MsgBtnTop);
		waitFor(InboxActivity.class, 10000);
		assertTrue(isMarkedNew(waitRow(android.R.id.list, first.name)));
		assertTrue(isMarkedNew(waitRow(android.R.id.list, second.name)));
		// Both conversations count as new until they are opened.
		assertEquals(2, db().getNewConversationsCount());

		row(android.R.id.list, first.name).performClick();
		waitText("Hello");
		pressBack();
		// Opening a conversation and coming back clears its new mark and lowers the count to 1.
		waitUntil("first read", 10000, () -> row(android.R.id.list, first.name) != null && !isMarkedNew(row(android.R.id.list, first.name)));
		assertTrue(isMarkedNew(row(android.R.id.list, second.name)));
		assertEquals(1, db().getNewConversationsCount());
	}

	private static boolean isMarkedNew(View row) {
		int color = ((ColorDrawable) row.findViewById(R.id.PlayerTitleInfo).getBackground()).getColor();
		boolean bold = ((TextView) row.findViewById(R.id.PlayerName)).getTypeface() == Typeface.DEFAULT_BOLD;
		// The bold name and the highlight color must change together, so a row with only one of
		// them fails here.
		assertEquals(bold, color == Color.rgb(252, 244, 212));
		return bold;
	}

	@Test
	public void replyIsSentUnlessBlankAndIsCutToTheMaximumLength() throws Exception {
		playAsGuest();
		Peer friend = new Peer();
		message(friend, "Hello captain");
		click(R.id.MsgBtnTop);
		InboxActivity inbox = waitFor(InboxActivity.class, 10000);
		waitRow(android.R.id.list, friend.name).performClick();
		waitText("Hello captain");
		// The list holds the day's separator and the message, so 2 rows.
		assertEquals(2, rows(android.R.id.list)); // the day's separator and the message
		assertEquals(tr("BUTTON_REPLY"), ((TextView) inbox.findViewById(R.id.ReplyBtn)).getText().toString());

		EditText reply = (EditText) inbox.findViewById(R.id.EditText);
		reply.setText("Aye");
		click(R.id.ReplyBtn);
		assertEquals("Aye", received(friend, "NewConversationMessage").get("MessageText"));
		waitUntil("reply shown", 10000, () -> rows(android.R.id.list) == 3);
		assertEquals("an own reply is no new conversation", 0, db().getNewConversationsCount());

		reply.setText("   ");
		click(R.id.ReplyBtn);
		pump(500);
		// The friend's message and "Aye" make 2, so the blank reply added nothing and the field
		// was cleared.
		assertEquals("blank reply is not sent", 2, requests("NewConversationMessage"));
		assertEquals("", reply.getText().toString());

		StringBuilder longText = new StringBuilder();
		while (longText.length() < 200)
			longText.append("Sea ");
		reply.setText(longText);
		// The field cuts entered text to iMMaxMessageLength. The DONE action then sends the first
		// 140 characters, so that setting is 140 here.
		assertEquals(db().getGameSettingsData().iMMaxMessageLength, reply.getText().length());
		reply.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(longText.substring(0, 140), received(friend, "NewConversationMessage").get("MessageText"));
		pressBack();
		pressBack();

		// With composing off, the field takes no input, and touching it shows the inbox alert.
		db().getGameSettingsData().composeMessagesActive = false;
		click(R.id.MsgBtnTop);
		InboxActivity off = waitFor(InboxActivity.class, 10000);
		waitRow(android.R.id.list, friend.name).performClick();
		EditText disabled = (EditText) off.findViewById(R.id.EditText);
		assertEquals(InputType.TYPE_NULL, disabled.getInputType());
		long t = SystemClock.uptimeMillis();
		disabled.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		pump(100);
		assertTrue(shown().contains(tr("INBOX_ALERT")));
	}

	@Test
	public void conversationIsDeletedOnlyAfterTheConfirmation() throws Exception {
		playAsGuest();
		Peer friend = new Peer();
		message(friend, "Hello");
		click(R.id.MsgBtnTop);
		waitFor(InboxActivity.class, 10000);
		View r = waitRow(android.R.id.list, friend.name);

		// A long click opens the item list, where item 2 leads to the delete confirmation.
		r.performLongClick();
		chooseFromList(2);
		assertTrue(shown().contains(tr("DELETE_INBOX_MESSAGE")));
		clickInDialog(tr("BUTTON_CANCEL"));
		pump(300);
		// Cancel sends no DeleteConversation and keeps the row.
		assertEquals(0, requests("DeleteConversation"));
		assertNotNull(row(android.R.id.list, friend.name));

		r.performLongClick();
		chooseFromList(2);
		clickInDialog(tr("BUTTON_DELETE"));
		waitText(AppGenUtils.parseNewLine(tr("EMPTY_CONV_LIST")));
		assertNull(row(android.R.id.list, friend.name));
		pressBack();
		click(R.id.MsgBtnTop);
		waitFor(InboxActivity.class, 10000);
		pump(1000);
		// Reopening the inbox after a pause shows no rows, so the conversation was removed from
		// the server too.
		assertEquals("gone on the server too", 0, rows(android.R.id.list));
		assertFalse(visibleText().contains("Hello"));
	}
}
