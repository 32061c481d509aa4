/*
 * Drives the main menu's features under Robolectric: each test enters as guest on a device
 * reported to have telephony, then works the header, server list, settings, help, rate-us,
 * buy-coins and free-coins screens by touching views found through their text. Server messages are
 * fed straight to the client with sendTestMessage to check updates and edge cases. The test
 * server's balances and the requests it received show that nothing was charged, and intents kept
 * in outside show which addresses the app opened. restart recreates the app to check what
 * persists.
 */
package com.telletia.dragonships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.telletia.dragonships.activitys.DownloadGamesListActivity;
import com.telletia.dragonships.activitys.LoginRegisterActivity;
import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.activitys.PaymentMethodsActivity;
import com.telletia.dragonships.activitys.WelcomeActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;
import com.telletia.infra.ui.components.DialogWebView;
import com.zong.android.engine.activities.ZongPaymentActivity;

/** The main menu's header, server change, settings, rate us, buying coins and free coins. */
public class MenuJobsTest extends AppHost {

	private DataStoredManager db() {
		return AppManager.getInstance().getDB();
	}

	/**
	 * Text for a translation key as the client holds it; tests compare screen text against it
	 * rather than fixed strings.
	 */
	private String tr(String key) {
		return db().getTranslation(key);
	}

	/** A phone (with telephony, so mobile payment is offered) on which a new user plays as guest. */
	private MainMenuActivity playAsGuest() {
		// Telephony is reported before launch; the payment and free-coins tests expect the mobile
		// options it brings.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		launch();
		waitFor(WelcomeActivity.class, 30000);
		click(R.id.BtnGuest);
		MainMenuActivity menu = waitFor(MainMenuActivity.class, 30000);
		pump(500);
		return menu;
	}

	private void waitText(final String text) {
		// Polls up to 10 seconds for the text within visibleText.
		waitUntil(text, 10000, new Callable<Boolean>() {
			public Boolean call() {
				return visibleText().contains(text);
			}
		});
	}

	private static View withText(View v, String prefix) {
		// Depth-first search for the first TextView whose text starts with the prefix; any view
		// not VISIBLE hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), prefix);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps (touch down and up) the grid item, or the button, showing this text. */
	private void touch(String prefix) {
		// Climbs from the matched text to the first view that is a Button or sits directly in a
		// GridView, i.e. the grid cell, and touches that; the failure message lists the text
		// shown.
		View v = withText(current().getWindow().getDecorView(), prefix);
		assertNotNull(prefix + " in " + visibleText(), v);
		while (!(v.getParent() instanceof android.widget.GridView) && !(v instanceof android.widget.Button))
			v = (View) v.getParent();
		touch(v);
	}

	private void touch(View v) {
		// Sends a touch down and up at (1, 1) with zero times, then pumps 100 ms so the click's
		// effects run.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		pump(100);
	}

	/** Picks the row showing this text in the menu's list. */
	private void pickRow(String text) {
		// Each row is built fresh with getView to read its text, so rows not laid out are found as
		// well; the match is then clicked by position with no view.
		ListView list = (ListView) current().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (withText(list.getAdapter().getView(i, null, list), text) != null) {
				list.performItemClick(null, i, i);
				pump(100);
				return;
			}
		throw new AssertionError("no row " + text + ": " + visibleText());
	}

	private WebView webDialog() {
		// A one-element array lets the callback hand back the dialog it saw, since the anonymous
		// class can only read final locals.
		final Dialog[] d = new Dialog[1];
		waitUntil("web dialog", 10000, new Callable<Boolean>() {
			public Boolean call() {
				d[0] = dialog();
				return d[0] instanceof DialogWebView;
			}
		});
		// Returns the WebView inside the first DialogWebView shown within 10 seconds.
		return find(d[0].getWindow().getDecorView(), WebView.class);
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first search for the first view of the type; unlike withText it also looks inside
		// hidden views.
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Reads the stand-in's page shown in the web dialog and follows its only link, as a user's tap would. */
	private String followPageLink(WebView web) throws Exception {
		// Downloads the last loaded URL and takes its href; the greedy leading .* keeps the last
		// href when there are several, and a page with none is passed whole as the link.
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		String link = page.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
		// When the client's shouldOverrideUrlLoading declines the link, onPageStarted is called
		// instead, as a real load would.
		if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link))
			shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
		pump(200);
		return page;
	}

	/** How many requests of this type the stand-in server got. */
	private int sent(String type) {
		// Counts requests starting "~Type=<type>|"; the bar keeps a type from counting longer
		// names it prefixes, e.g. PayPalSetExpressCheckout does not count
		// PayPalSetExpressCheckoutX.
		int n = 0;
		for (String request : server.getReceived())
			n += request.startsWith("~Type=" + type + "|") ? 1 : 0;
		return n;
	}

	private void restart() {
		// Disposes the manager and recreates the application as a new process would, then waits up
		// to 30 seconds for the main menu.
		AppManager.getInstance().onDispose(false);
		started.clear();
		app().onCreate();
		launch();
		waitFor(MainMenuActivity.class, 30000);
		pump(500);
	}

	@Test
	public void headerShowsTheAccountAndFollowsItsUpdates() {
		playAsGuest();
		String id = db().getAccountId();
		String text = visibleText();
		assertTrue(text, text.startsWith("Guest"));
		// A new guest starts with 5,000, and the header names the server it is connected to.
		assertTrue(text, text.contains("5,000\n") && text.contains(tr("CONNECTED_TO") + "\nStand-in"));
		assertEquals(server.getBalance(id), db().getAccountBalance());
		assertNotNull(((ImageView) current().findViewById(R.id.user_pic)).getDrawable());
		assertEquals("0", ((TextView) current().findViewById(R.id.inboxText)).getText().toString());

		// Each pushed message updates the header in turn: balance, inbox count, then the whole
		// account.
		AppManager.getInstance().getApi().sendTestMessage("~Type=AccountBalanceUpdate|Balance=12345|DiamondsBalance=0");
		waitText("12,345");
		AppManager.getInstance().getApi().sendTestMessage("~Type=NewConversationMessage|BuddyId=b1|SenderId=b1|MessageText=Hi"
				+ "|MessageTime=1|NewConversations=2");
		waitUntil("inbox count", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(((TextView) current().findViewById(R.id.inboxText)).getText().toString());
			}
		});
		AppManager.getInstance().getApi().sendTestMessage("~Type=AccountInfo|AccountId=" + id + "|Name=Captain Nemo|Balance=700|ImageUrl=Avatars/default_avatar.png"
				+ "|DiamondsBalance=0|Rank=2|Experience=1500|LowerExperienceLevel=1000|UpperExperienceLevel=2000|RegistrationProccess=25%25");
		// Name and balance from the pushed AccountInfo, one per line.
		waitText("Captain Nemo\n700\n");
		// Experience 1500 shows with a thousands separator.
		assertTrue(visibleText(), visibleText().contains("1,500"));
	}

	@Test
	public void serverButtonListsTheStandInsServersAndPickingOneReconnects() {
		playAsGuest();
		// Session id before the change; a different non-null one afterwards shows the client
		// reconnected.
		String session = AppManager.getInstance().getApi().getSessionId();
		click(R.id.serverChangeBtn);
		waitText(tr("CHANGE_SERVER"));
		// The server list's single entry sits above Cancel in the dialog.
		assertTrue(visibleText(), visibleText().endsWith("Stand-in\nCancel"));
		shadowOf((AlertDialog) dialog()).clickOnItem(0);
		waitUntil("a new session", 15000, new Callable<Boolean>() {
			public Boolean call() {
				String now = AppManager.getInstance().getApi().getSessionId();
				return now != null && !now.equals(session);
			}
		});
		assertTrue(current() instanceof MainMenuActivity);

		// An empty list cannot be chosen from.
		AppManager.getInstance().getApi().sendTestMessage("~Type=List|~Name=Servers|Elements.~Count=0");
		// An empty server list must bring the change-not-possible text instead of a choice.
		waitText(tr("CHANGE_SERVER_NOT_POS"));
	}

	@Test
	public void soundMusicAndVibrationTogglesSurviveARestart() {
		playAsGuest();
		click(R.id.SettingsLayout);
		// A row shows the value it switches to, so tapping the OFF row turns sound off and the row
		// then offers ON.
		pickRow(tr("SOUND_TEXT") + " " + tr("OPTION_OFF"));
		assertTrue(visibleText(), visibleText().contains(tr("SOUND_TEXT") + " " + tr("OPTION_ON")));
		assertFalse(db().isSoundEnabled());
		// The user comes back to the menu from another screen.
		click(R.id.GetGoldLayout);
		waitFor(PaymentMethodsActivity.class, 5000);
		pressBack();
		waitFor(MainMenuActivity.class, 5000);
		pump(200);
		click(R.id.SettingsLayout);
		for (String key : new String[] {"MUSIC_TEXT", "VIBRATION_TEXT"}) {
			pickRow(tr(key) + " " + tr("OPTION_OFF"));
			assertTrue(visibleText(), visibleText().contains(tr(key) + " " + tr("OPTION_ON")));
		}
		// All three settings read off before the restart.
		assertFalse(db().isSoundEnabled() || db().isMusicEnabled() || db().isVibrationEnabled());

		// After a restart every row offers ON, so all three stayed off in storage.
		restart();
		click(R.id.SettingsLayout);
		for (String key : new String[] {"SOUND_TEXT", "MUSIC_TEXT", "VIBRATION_TEXT"})
			assertTrue(visibleText(), visibleText().contains(tr(key) + " " + tr("OPTION_ON")));
		pickRow(tr("SOUND_TEXT") + " " + tr("OPTION_ON"));
		assertTrue(db().isSoundEnabled());
	}

	@Test
	public void helpOpensTheHelpPageAndAboutShowsTheVersion() {
		playAsGuest();
		click(R.id.SettingsLayout);
		pickRow(tr("HELP"));
		WebView web = webDialog();
		// The help page comes from the game settings and points at a server on 127.0.0.1.
		assertEquals(db().getGameSettingsData().helpLink, shadowOf(web).getLastLoadedUrl());
		assertTrue(db().getGameSettingsData().helpLink.startsWith("http://127.0.0.1:"));
		// The help dialog is dismissed so the About row can be picked.
		dialog().dismiss();

		pickRow(tr("ABOUT"));
		// About text, two spaces, then the version.
		assertTrue(visibleText(), visibleText().contains(tr("ABOUT_TEXT") + "  1.0"));
	}

	@Test
	public void rateUsAsksThenOpensTheMarket() {
		playAsGuest();
		touchMenuIcon("RATE_US");
		assertTrue(visibleText(), visibleText().contains("Rate us") && visibleText().contains("Enjoying the battles?"));
		// The rate-us confirm button uses the daily-draw button's label; it must send a VIEW
		// intent for the store's market address.
		clickText(tr("RANK_DAILY_DRAW_BUTTON"));
		Intent market = outside.get(outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.telletia.seabattle", market.getDataString());
	}

	@Test
	public void buyCoinsShowsTheServersMethodsAndEveryPaymentEndsUnpaid() throws Exception {
		playAsGuest();
		final String id = db().getAccountId();
		click(R.id.GetGoldLayout);
		final PaymentMethodsActivity pay = waitFor(PaymentMethodsActivity.class, 5000);
		waitText(tr("PAYPAL_PAY"));
		// Google Play is offered by the server, but in-app billing answers "not supported".
		assertEquals(tr("PAYPAL_PAY") + "\n" + tr("ZONG_PAY") + "\n" + tr("ZONG_PAY") + "\n" + tr("BUY_COINS_TITLE"), visibleText());

		// PayPal: the options, then the stand-in's checkout page, whose only way on is back.
		touch(tr("PAYPAL_PAY"));
		// The options page starts with the coin amount and ends with the method's name.
		assertTrue(visibleText(), visibleText().startsWith("+5,000\n") && visibleText().endsWith(tr("BUY_WITH") + " PayPal"));
		// A buy label is BUTTON_BUY, two spaces, the symbol and the amount.
		touch(tr("BUTTON_BUY") + "  $4.99");
		String page = followPageLink(webDialog());
		assertTrue(page, page.contains("Nothing was charged"));
		// No dialog is left and didAction stays false: the checkout ended without completing.
		assertNull(dialog());
		assertFalse(pay.didAction);

		// Bill to mobile: the same through its own checkout.
		pressBack();
		touch(tr("ZONG_PAY"));
		assertTrue(visibleText(), visibleText().endsWith(tr("BUY_WITH") + " Pay by phone bill"));
		touch(tr("BUTTON_BUY") + "  $12.99");
		followPageLink(webDialog());
		assertNull(dialog());

		// Zong: its payment screen answers cancelled and the options stay for another try.
		pressBack();
		// The third grid cell is Zong; it is reached by position because the text search took the
		// first of the two ZONG_PAY labels.
		touch(((ViewGroup) current().findViewById(R.id.PaymentGridView)).getChildAt(2));
		assertTrue(visibleText(), visibleText().endsWith(tr("BUY_WITH") + " Zong"));
		touch(tr("BUTTON_BUY") + "  $4.99");
		// Polls until didAction reads false once the Zong screen has answered.
		waitUntil("zong result", 5000, new Callable<Boolean>() {
			public Boolean call() {
				return !pay.didAction;
			}
		});
		// The last started activity is Zong's payment screen, while the payment methods screen is
		// current again.
		assertTrue(started.get(started.size() - 1).get() instanceof ZongPaymentActivity);
		assertTrue(current() == pay && visibleText().endsWith(tr("BUY_WITH") + " Zong"));
		assertNull(dialog());

		pump(500);
		assertEquals(5000, server.getBalance(id));
		assertEquals(5000, db().getAccountBalance());
		// Each purchase attempt was reported; none was completed.
		assertEquals(1, sent("PayPalSetExpressCheckout"));
		assertEquals(1, sent("BilltoMobileSetCheckout"));
		// One ServerNotify for each of the three attempts: PayPal, bill to mobile and Zong.
		assertEquals(3, sent("ServerNotify"));
		assertEquals(0, sent("PayPalDoExpressCheckout") + sent("DoInAppGoogleBilling"));

		// An option of another code opens its payment address, once.
		AppManager.getInstance().getApi().sendTestMessage("~Type=List|~Name=PaymentMethods|Elements.~Count=1"
				+ "|Elements0.Title=PayPal|Elements0.Code=1|Elements0.Currency=5|Elements0.Custom=x|Elements0.PaymentOptions.~Count=1"
				+ "|Elements0.PaymentOptions0.Code=5|Elements0.PaymentOptions0.Text=t|Elements0.PaymentOptions0.Amount=4.99"
				+ "|Elements0.PaymentOptions0.CurrencySymbol=$|Elements0.PaymentOptions0.URI=http://pay.test/5");
		waitText(tr("BUTTON_BUY") + "  $4.99");
		touch(tr("BUTTON_BUY") + "  $4.99");
		// Exactly one intent carries the option's URI, so one touch opened it once.
		assertEquals(1, outside.stream().filter(i -> "http://pay.test/5".equals(i.getDataString())).count());
	}

	@Test
	public void oneOptionRunsPerSelectionAndNoUsableMethodGivesThePopup() throws Exception {
		playAsGuest();
		click(R.id.GetGoldLayout);
		final PaymentMethodsActivity pay = waitFor(PaymentMethodsActivity.class, 5000);
		waitText(tr("PAYPAL_PAY"));
		touch(tr("PAYPAL_PAY"));
		// Two buy taps in a row start only one PayPal checkout.
		touch(tr("BUTTON_BUY") + "  $4.99");
		touch(tr("BUTTON_BUY") + "  $12.99");
		followPageLink(webDialog());
		assertEquals(1, sent("PayPalSetExpressCheckout"));

		// A list whose methods have no options, or need in-app billing, leaves nothing to offer.
		AppManager.getInstance().getApi().sendTestMessage("~Type=List|~Name=PaymentMethods|Elements.~Count=2"
				+ "|Elements0.Title=PayPal|Elements0.Code=1|Elements0.Currency=5|Elements0.Custom=x|Elements0.PaymentOptions.~Count=0"
				+ "|Elements1.Title=Google|Elements1.Code=4|Elements1.Currency=5|Elements1.Custom=x|Elements1.PaymentOptions.~Count=1"
				+ "|Elements1.PaymentOptions0.Code=4|Elements1.PaymentOptions0.Text=t|Elements1.PaymentOptions0.Amount=1"
				+ "|Elements1.PaymentOptions0.ProductId=51");
		waitText(tr("NO_PAYMENTS"));
		// Exit on the no-payments popup must finish the payment screen.
		clickText(tr("BUTTON_EXIT"));
		pump(200);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void freeCoinsListsWhatTheSettingsSwitchOn() {
		playAsGuest();
		click(R.id.FreeGoldLayout);
		String text = visibleText();
		// Each free-coins entry that the settings switch on must appear in the list.
		for (String key : new String[] {"MOBILE_PAYMENT", "COMPLETE_REGISTRATION", "OFFERS", "RANK_DAILY_DRAW",
				"TAP_JOY_FREE_GOLD_TITLE", "UPLOAD_FACEBOOK_IMAGE"})
			assertTrue(key + " in " + text, text.contains(tr(key)));

		pickRow(tr("TAP_JOY_FREE_GOLD_TITLE"));
		// That entry answers only with a toast when no offers exist.
		assertEquals("No offers available", ShadowToast.getTextOfLatestToast());

		pickRow(tr("RANK_DAILY_DRAW"));
		assertTrue(visibleText(), visibleText().contains(tr("RANK_DAILY_DRAW_TEXT")));
		// The daily-draw confirm opens the same store address as rate-us.
		clickText(tr("RANK_DAILY_DRAW_BUTTON"));
		assertEquals("market://details?id=com.telletia.seabattle", outside.get(outside.size() - 1).getDataString());

		// A guest is asked to register first.
		pickRow(tr("UPLOAD_FACEBOOK_IMAGE"));
		assertTrue(visibleText(), visibleText().contains(tr("GUEST_NOT_ALLOWED")));
		clickText(tr("BUTTON_OK"));
		Activity login = waitFor(LoginRegisterActivity.class, 5000);
		// The login screen gets ScreenMode 1 in its intent; -1 would mean the extra is missing.
		assertEquals(1, login.getIntent().getIntExtra("ScreenMode", -1));
		login.finish();
		pump(200);

		pickRow(tr("OFFERS"));
		// Offers opens the games-download list, which is closed again at once.
		waitFor(DownloadGamesListActivity.class, 5000).finish();
		pump(200);

		pickRow(tr("MOBILE_PAYMENT"));
		// Mobile payment opens the payment screen already showing Zong's options.
		waitFor(PaymentMethodsActivity.class, 5000);
		waitText(tr("BUY_WITH") + " Zong");
		assertTrue(visibleText(), visibleText().contains(tr("BUTTON_BUY") + "  $4.99"));
	}
}
