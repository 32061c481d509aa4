/*
 * Drives the app's account screens end to end against the GameServer that AppHost runs. Each
 * outcome is checked three ways: what the top screen shows, what the server stored (details,
 * balance, requests received), and the login details the app keeps in its DataStoredManager.
 * Client-side validation is checked through the latest Toast, with sent() staying at 0 to show
 * that no request left the app.
 */
package com.telletia.dragonships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.facebook.android.Facebook;
import com.telletia.dragonships.activitys.ChangeForgetNickPassActivity;
import com.telletia.dragonships.activitys.CompleteRegisterListActivity;
import com.telletia.dragonships.activitys.DownloadGamesListActivity;
import com.telletia.dragonships.activitys.ImageSelectionActivity;
import com.telletia.dragonships.activitys.LoginRegisterActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.activitys.WelcomeActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.ui.components.DialogWebView;

import standin.server.GameServer;

/** Signing up and in, password recovery, completing registration, the profile, signing out, bonus tasks and other games. */
public class AccountJobsTest extends AppHost {

	/**
	 * Credentials that signedIn registers on the server and then types on the sign-in form.
	 */
	private static final String EMAIL = "nemo@sea.test", PASSWORD = "nautilus";
	/**
	 * Looked up on each call instead of cached, so it follows whatever AppManager.getInstance
	 * returns at that moment, including after the app is disposed and created again.
	 */
	private DataStoredManager db() {
		return AppManager.getInstance().getDB();
	}

	/**
	 * Expected messages come from the app's own translation table, so they match the texts that
	 * screens and toasts show.
	 */
	private String tr(String key) {
		return db().getTranslation(key);
	}

	private GameServer.Details details() {
		return server.getDetails(db().getAccountId());
	}

	private void welcome() {
		launch();
		waitFor(WelcomeActivity.class, 30000);
	}

	private void playAsGuest() {
		welcome();
		click(R.id.BtnGuest);
		waitFor(MainMenuActivity.class, 30000);
	}

	/** logs in with e-mail and password on the Welcome screen's sign-in form */
	private void logIn(String email, String password) {
		// Returns right after submitting. Each caller waits for the main menu, a toast or the
		// server's refusal itself.
		click(R.id.LoginText);
		waitFor(LoginRegisterActivity.class, 5000);
		type(R.id.EmailEditText, email);
		type(R.id.PasswordEditText, password);
		click(R.id.BtnAction);
	}

	/** a player with an e-mail account, logged in */
	private void signedIn() {
		server.addAccount("Nemo", EMAIL, PASSWORD);
		welcome();
		logIn(EMAIL, PASSWORD);
		waitFor(MainMenuActivity.class, 30000);
	}

	/**
	 * Sets the text directly instead of typing keys. setText still passes the text through the
	 * field's input filters, which is how the password test sees a long entry cut short.
	 */
	private void type(int id, String text) {
		((TextView) current().findViewById(id)).setText(text);
	}

	private void waitForText(String text) {
		waitUntil("\"" + text + "\"", 15000, () -> visibleText().contains(text));
	}

	/** clicks the row of the screen's list that shows this text */
	private void clickRow(String text) {
		// Asks the adapter for each row with no recycled view, so rows that are not laid out are
		// found too. The view clicked is that fresh one, and its position is also passed as the
		// id.
		ListView list = (ListView) current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (textOf(row).contains(text)) {
				list.performItemClick(row, i, i);
				pump(50);
				return;
			}
		}
		throw new AssertionError("no row \"" + text + "\" on " + current() + ": " + visibleText());
	}

	/**
	 * A TextView gives its own text, and a group joins its children's text one per line at any
	 * depth. Any other view gives an empty string.
	 */
	private static String textOf(View v) {
		if (v instanceof TextView)
			return String.valueOf(((TextView) v).getText());
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(textOf(((ViewGroup) v).getChildAt(i))).append('\n');
		return sb.toString();
	}

	private void settings(String row) {
		click(R.id.SettingsLayout);
		clickRow(row);
	}

	/** how many requests of this type the server got */
	private int sent(String type) {
		// Counts requests that start with the type framed as ~Type=X|. So sent("Login") counts
		// ~Type=Login|… but not a type that merely begins with Login, because of the bar.
		int n = 0;
		for (String request : server.getReceived())
			if (request.startsWith("~Type=" + type + "|"))
				n++;
		return n;
	}

	/** the latest Toast's text, once */
	private String toast() {
		// Reset after reading, so a later call sees only toasts shown after this one.
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	/** taps the gallery's picture until its Set button shows (it waits for the picture) */
	private void chooseAvatar(int position) {
		Gallery gallery = (Gallery) current().findViewById(R.id.GalleryImages);
		// Clicks again on each pass, but only once the gallery holds more than position items. The
		// wait ends when the Set button shows.
		waitUntil("avatar " + position, 15000, () -> {
			if (gallery.getCount() > position)
				gallery.performItemClick(null, position, position);
			return current().findViewById(R.id.SetProfileImageBtn).getVisibility() == View.VISIBLE;
		});
	}

	private void tap(View v) {
		v.performClick();
		pump(100);
	}

	/** the laid-out row of the screen's list that shows this text */
	private View row(String text) {
		// Unlike clickRow, this searches the list's laid-out children. The view it returns is the
		// one on screen, whose buttons act and whose check marks show the row's current state. If
		// several children match, the last one wins.
		ListView list = (ListView) current().findViewById(android.R.id.list);
		View[] found = new View[1];
		waitUntil("row " + text, 15000, () -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (textOf(list.getChildAt(i)).contains(text))
					found[0] = list.getChildAt(i);
			return found[0] != null;
		});
		return found[0];
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void facebookSignsUpFromWelcomeAndItsButtonFollowsTheSettings() {
		server.setFacebookActive(false);
		welcome();
		assertEquals(View.GONE, current().findViewById(R.id.BtnFacebook).getVisibility());

		// Disposes the app and forgets the recorded activities, then creates the app again so that
		// it reads the server's new Facebook setting on start-up.
		AppManager.getInstance().onDispose(false);
		started.clear();
		server.setFacebookActive(true);
		app().onCreate();
		welcome();
		assertEquals(View.VISIBLE, current().findViewById(R.id.BtnFacebook).getVisibility());
		click(R.id.BtnFacebook);
		waitFor(MainMenuActivity.class, 30000);
		assertEquals(Facebook.TEST_UID, details().fbUid());
		// Each Facebook path in these tests expects login method 1. The e-mail login expects 0,
		// and signing out expects -1.
		assertEquals(1, db().getLoginDetailes().getLoginMethod());
		assertEquals(details().name(), ((TextView) current().findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void emailLoginChecksItsFieldsAndShowsTheServersRefusal() {
		String id = server.addAccount("Nemo", EMAIL, PASSWORD);
		welcome();
		// Both fields fail here, so the toast joins both messages with a newline. Fixing the
		// e-mail alone leaves only the password message. No Login request is sent at either step.
		logIn("nemo-at-sea", "abc");
		assertEquals(tr("ERROR_EMAIL_INVALID") + "\n" + tr("ERROR_PASSWORD_INVALID"), toast());
		type(R.id.EmailEditText, EMAIL);
		click(R.id.BtnAction);
		assertEquals(tr("ERROR_PASSWORD_INVALID"), toast());
		assertEquals(0, sent("Login"));

		// A well-formed but wrong password reaches the server, whose refusal is shown. The
		// refusal's sign-in button leads back to the form.
		type(R.id.PasswordEditText, "wrong-one");
		click(R.id.BtnAction);
		waitForText("Wrong e-mail or password.");
		clickText(tr("BUTTON_LOGIN"));
		waitFor(LoginRegisterActivity.class, 5000);
		type(R.id.EmailEditText, EMAIL);
		type(R.id.PasswordEditText, PASSWORD);
		click(R.id.BtnAction);
		waitFor(MainMenuActivity.class, 30000);
		assertEquals(id, db().getAccountId());
		assertEquals("Nemo", ((TextView) current().findViewById(R.id.user_name)).getText().toString());
		assertEquals(EMAIL, db().getLoginDetailes().getLoginName());
		assertEquals(0, db().getLoginDetailes().getLoginMethod());
	}

	@Test
	public void forgottenPasswordIsRequestedForAProperAddressOnly() {
		server.addAccount("Nemo", EMAIL, PASSWORD);
		welcome();
		click(R.id.LoginText);
		click(R.id.ForgotPasswordText);
		waitFor(ChangeForgetNickPassActivity.class, 5000);
		// An address with nothing after the @ is refused inside the app, before any request is
		// sent.
		type(R.id.FirstEditText, "nemo@");
		click(R.id.btnAction);
		assertEquals(tr("ERROR_EMAIL_INVALID"), toast());
		assertEquals(0, sent("PasswordRecovery"));

		// the screen's own popup comes first; its OK closes the screen, and the server's answer
		// queued behind it closes with the screen instead of staying over the sign-in screen
		type(R.id.FirstEditText, EMAIL);
		click(R.id.btnAction);
		waitUntil("the reminder popup", 15000, () -> visibleText().contains(tr("FORGOT_PASSWORD_SUCCESS")));
		waitUntil("the request", 5000, () -> sent("PasswordRecovery") == 1);
		pump(1000);
		clickText(tr("BUTTON_OK"));
		assertTrue(current() instanceof LoginRegisterActivity);
		assertNull(dialog());
	}

	@Test
	public void guestCompletesRegistrationWithEmailNameAndPassword() {
		server.addAccount("Nemo", EMAIL, PASSWORD);
		playAsGuest();
		String guestId = db().getAccountId();
		settings(tr("BUTTON_SET_IMAGE"));
		assertTrue(visibleText().contains(tr("GUEST_NOT_ALLOWED")));
		clickText(tr("BUTTON_OK"));
		waitFor(LoginRegisterActivity.class, 5000);

		// With every field empty, all three checks fail, and their messages come in this order:
		// e-mail, password, screen name.
		type(R.id.EmailEditText, "");
		click(R.id.BtnAction);
		assertEquals(tr("ERROR_EMAIL_INVALID") + "\n" + tr("ERROR_PASSWORD_INVALID") + "\n" + tr("ERROR_SCREENNAME_EMPTY"), toast());
		assertEquals(0, sent("ChangeAccountDetails"));
		type(R.id.EmailEditText, "ahab@sea.test");
		// Nemo is the name of the account added above, so the server refuses the change and no
		// e-mail is stored for the guest.
		type(R.id.ScreenNameEditText, "Nemo");
		type(R.id.PasswordEditText, "whale");
		click(R.id.BtnAction);
		waitForText("Please correct the marked fields.");
		clickText(tr("BUTTON_OK"));
		assertNull(details().email());

		// With a free name, the guest account is upgraded in place. Its id is kept, the default
		// avatar is set, and the stored guest account id is cleared.
		type(R.id.ScreenNameEditText, "Ahab");
		click(R.id.BtnAction);
		waitFor(ImageSelectionActivity.class, 10000);
		assertEquals(guestId, db().getAccountId());
		assertEquals(new GameServer.Details("Ahab", "ahab@sea.test", "whale", "Avatars/default_avatar.png", null), details());
		assertEquals(0, db().getLoginDetailes().getLoginMethod());
		assertNull(db().getLoginDetailes().getLoginGuestAccountId());
		click(R.id.SkipSetImageBtn);
		waitFor(MainMenuActivity.class, 10000);
	}

	@Test
	public void guestCompletesRegistrationWithFacebook() {
		playAsGuest();
		String guestId = db().getAccountId();
		long balance = db().getAccountBalance();
		// Registering through Facebook keeps the guest's id and is expected to add 1000 to the
		// server balance.
		touchMenuIcon("COMPLETE_REGISTRATION");
		waitFor(LoginRegisterActivity.class, 5000);
		click(R.id.BtnFacebook);
		waitFor(MainMenuActivity.class, 10000);
		assertEquals(guestId, db().getAccountId());
		assertEquals(Facebook.TEST_UID, details().fbUid());
		assertEquals(1, db().getLoginDetailes().getLoginMethod());
		assertEquals(balance + 1000, server.getBalance(guestId));
	}

	@Test
	public void avatarFromTheServersListIsSetAndShownInTheHeader() {
		signedIn();
		settings(tr("BUTTON_SET_IMAGE"));
		waitFor(ImageSelectionActivity.class, 10000);
		// Picks the second avatar in the server's list. The header's picture is then compared
		// pixel by pixel with the full-size file once it loads.
		chooseAvatar(1);
		click(R.id.SetProfileImageBtn);
		waitFor(MainMenuActivity.class, 15000);
		Bitmap chosen = BitmapFactory.decodeFile("src/main/res/raw/pass_friend_pic_l.png");
		waitUntil("the header's picture", 15000, () -> current() instanceof MainMenuActivity
				&& ((BitmapDrawable) ((ImageView) current().findViewById(R.id.user_pic)).getDrawable()).getBitmap().sameAs(chosen));
		assertEquals("Avatars/pass_friend_pic.png", details().imageUrl());
	}

	@Test
	public void facebookPictureBecomesTheAvatar() {
		signedIn();
		settings(tr("BUTTON_SET_IMAGE"));
		waitFor(ImageSelectionActivity.class, 10000);
		assertEquals(View.GONE, current().findViewById(R.id.SetProfileImageBtn).getVisibility());
		click(R.id.BtnFacebook);
		waitUntil("Facebook picture", 15000, () -> current().findViewById(R.id.SetProfileImageBtn).isShown());
		click(R.id.SetProfileImageBtn);
		waitFor(MainMenuActivity.class, 15000);
		assertTrue(current() instanceof MainMenuActivity);
		// Taking the Facebook picture also switches the stored login method to 1, even though this
		// player signed in by e-mail.
		assertEquals("Avatars/facebook_" + Facebook.TEST_UID + ".png", details().imageUrl());
		assertEquals(1, db().getLoginDetailes().getLoginMethod());
	}

	@Test
	public void nicknameChangesButNotToAnEmptyOne() {
		signedIn();
		settings(tr("BUTTON_CHANGE_NICKNAME"));
		waitFor(ChangeForgetNickPassActivity.class, 10000);
		click(R.id.btnAction);
		assertEquals(tr("ERROR_SCREENNAME_EMPTY"), toast());
		assertEquals(0, sent("ChangeScreenName"));

		type(R.id.NewNickNameEditText, "Captain Nemo");
		click(R.id.btnAction);
		waitFor(MainMenuActivity.class, 15000);
		assertEquals("Captain Nemo", details().name());
		waitForText("Captain Nemo");
	}

	@Test
	public void passwordChangesOnlyToTwoEqualProperOnes() {
		signedIn();
		settings(tr("ENETR_PASSWORD"));
		waitFor(ChangeForgetNickPassActivity.class, 10000);
		// abc and then sea-1 are both refused as invalid. On the second try the two fields still
		// differ, so validity is checked before equality. swordfish is cut to its first five
		// characters by the field.
		type(R.id.FirstEditText, "abc");
		type(R.id.SecondEditText, "abc");
		click(R.id.btnAction);
		assertEquals(tr("ERROR_NEW_PASSWORD_INVALID"), toast());
		type(R.id.FirstEditText, "sea-1");
		click(R.id.btnAction);
		assertEquals(tr("ERROR_NEW_PASSWORD_INVALID"), toast());
		type(R.id.FirstEditText, "swordfish");
		assertEquals("sword", ((TextView) current().findViewById(R.id.FirstEditText)).getText().toString());
		type(R.id.SecondEditText, "swore");
		click(R.id.btnAction);
		assertEquals(tr("ERROR_PASSWORD_MISMATCH"), toast());
		assertEquals(0, sent("ChangePassword"));

		// Once both fields hold the same valid value, the new password is stored on the server and
		// in the app's login details.
		type(R.id.SecondEditText, "sword");
		click(R.id.btnAction);
		waitFor(MainMenuActivity.class, 15000);
		assertEquals("sword", details().password());
		assertEquals("sword", db().getLoginDetailes().getLoginPass());
	}

	@Test
	public void signingOutReturnsToWelcomeAndForgetsTheLogin() {
		// First round uses a Facebook session. After signing out, its token must be invalid and
		// the login method reset to -1.
		welcome();
		click(R.id.BtnFacebook);
		waitFor(MainMenuActivity.class, 30000);
		settings(tr("BUTTON_SIGN_OUT"));
		assertTrue(visibleText().contains(tr("SIGN_OUT_CONFERMATION_MESSAGE")));
		clickText(tr("BUTTON_YES"));
		waitFor(WelcomeActivity.class, 10000);
		assertFalse(AppManager.getInstance().getApi().getFBconnect().isSessionTokenValid());
		assertEquals(-1, db().getLoginDetailes().getLoginMethod());

		server.addAccount("Nemo", EMAIL, PASSWORD);
		logIn(EMAIL, PASSWORD);
		waitFor(MainMenuActivity.class, 30000);
		settings(tr("BUTTON_SIGN_OUT"));
		clickText(tr("BUTTON_YES"));
		waitFor(WelcomeActivity.class, 10000);
		assertNull(db().getLoginDetailes().getLoginName());
	}

	@Test
	public void registrationBonusTasksVerifyTheEmailConnectFacebookAndOpenTheLikePage() {
		signedIn();
		String id = db().getAccountId();
		click(R.id.FreeGoldLayout);
		clickRow(tr("COMPLETE_REGISTRATION"));
		waitFor(CompleteRegisterListActivity.class, 10000);
		waitForText("Complete your registration: 0%");
		tap(row("Verify your e-mail").findViewById(R.id.OptionBtn));
		assertTrue(visibleText().contains(tr("VERIFY_EMAIL_POPUP")));
		clickText(tr("BUTTON_VERIFY"));
		waitUntil("e-mail bonus", 10000, () -> server.getBalance(id) == 5500);

		// Liking the page needs Facebook first. Confirming the prompt connects it, ticks both the
		// e-mail and Facebook rows, raises progress to 66%, and raises the balance by 1000 to
		// 6500.
		tap(row("Like our page").findViewById(R.id.OptionBtn));
		assertTrue(visibleText().contains(tr("MUST_CONNECT_FB_MESSAGE")));
		clickText(tr("BUTTON_YES"));
		waitForText("Complete your registration: 66%");
		assertEquals(View.VISIBLE, row("Verify your e-mail").findViewById(R.id.CheckImage).getVisibility());
		assertEquals(View.VISIBLE, row("Connect with Facebook").findViewById(R.id.CheckImage).getVisibility());
		assertEquals(6500, server.getBalance(id));
		assertEquals(Facebook.TEST_UID, details().fbUid());
		assertEquals(1, db().getLoginDetailes().getLoginMethod());

		// With Facebook connected, the same button opens the page in a DialogWebView. Its WebView
		// sits one level down inside the dialog's content.
		tap(row("Like our page").findViewById(R.id.OptionBtn));
		assertTrue(dialog() instanceof DialogWebView);
		ViewGroup content = (ViewGroup) dialog().findViewById(android.R.id.content);
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/like", shadowOf(page).getLastLoadedUrl());
		dialog().dismiss();
		pump(500);
		assertEquals(View.VISIBLE, row("Like our page").findViewById(R.id.OptionBtn).getVisibility());
	}

	@Test
	public void otherGamesListShowsTheMissingGamesAndOpensTheirLink() {
		// A package installed on the shadow package manager is expected to be left out of the
		// list. The last assertion checks this by name.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "org.standin.dicebay";
		shadowOf(app().getPackageManager()).installPackage(installed);
		signedIn();
		click(R.id.FreeGoldLayout);
		clickRow(tr("OFFERS"));
		waitFor(DownloadGamesListActivity.class, 10000);
		tap(row("Harbor Cards").findViewById(R.id.DownloadBtn));
		// Links to another app are not started here. AppHost records them in outside, and the
		// latest entry is the one from this button.
		Intent link = outside.get(outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://127.0.0.1:" + server.getHttpPort() + "/games/org.standin.harborcards", link.getDataString());
		assertFalse(visibleText().contains("Dice Bay"));
	}
}
