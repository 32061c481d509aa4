/*
 * Drives the app's start screens against the test server that AppHost provides. playAsGuest
 * launches, waits for the welcome screen, presses the guest button and waits for the main menu,
 * and every test begins there. Two tests then act out a fresh process: they dispose AppManager,
 * clear started, call onCreate again and launch. The checks cover the stored guest login skipping
 * the welcome screen, the exit popup text chosen by the balance, and reconnecting once the server
 * returns.
 */
package com.telletia.dragonships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.telletia.dragonships.activitys.MainMenuActivity;
import com.telletia.dragonships.activitys.WelcomeActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.dragonships.utils.DataStoredManager;
import com.telletia.infra.R;

/** Start, guest play, exit, and connection problems. */
public class StartJobsTest extends AppHost {

	private DataStoredManager db() {
		return AppManager.getInstance().getDB();
	}

	private MainMenuActivity playAsGuest() {
		launch();
		waitFor(WelcomeActivity.class, 30000);
		// The welcome screen must already show the PLAY_AS_GUEST translation from the stored data
		// before the guest button is pressed.
		assertTrue(visibleText().contains(db().getTranslation("PLAY_AS_GUEST")));
		click(R.id.BtnGuest);
		return waitFor(MainMenuActivity.class, 30000);
	}

	@Test
	public void newUserReachesWelcomePlaysAsGuestAndNextStartGoesStraightToTheMenu() {
		playAsGuest();
		final String accountId = db().getAccountId();
		// The balance the app keeps must match what the server holds for the freshly registered
		// guest.
		assertEquals(server.getBalance(accountId), db().getAccountBalance());

		// A new process: the stored guest login leads past Welcome.
		AppManager.getInstance().onDispose(false);
		started.clear();
		// Rerunning application setup before launch lets the next start read the stored guest
		// login, as a new process would.
		app().onCreate();
		launch();
		waitUntil("main menu", 30000, new Callable<Boolean>() {
			public Boolean call() {
				// A welcome screen seen on any poll fails at once instead of timing out.
				assertFalse(current() instanceof WelcomeActivity);
				return current() instanceof MainMenuActivity;
			}
		});
		// An unchanged account id shows that the stored guest is reused and not registered again.
		assertEquals(accountId, db().getAccountId());
	}

	@Test
	public void exitPopupTextDependsOnTheBalance() {
		playAsGuest();
		pump(500);
		pressBack();
		// A new guest is expected to get the low-balance exit text; the visible text is the
		// failure message, so a mismatch shows the screen.
		assertTrue(visibleText(), visibleText().contains(db().getTranslation("EXIT_APP_TEXT_LOW_BALANCE")));
		clickText(db().getTranslation("BUTTON_NO"));
		assertTrue(current() instanceof MainMenuActivity);

		// A canned AccountBalanceUpdate of 6000 goes through the API's test-message path, and the
		// next exit popup is expected to show the plain EXIT_APP_TEXT.
		AppManager.getInstance().getApi().sendTestMessage("~Type=AccountBalanceUpdate|Balance=6000");
		pump(200);
		pressBack();
		assertTrue(visibleText(), visibleText().contains(db().getTranslation("EXIT_APP_TEXT")));
		clickText(db().getTranslation("BUTTON_YES"));
		pump(200);
		// After YES there is no current activity, or it is finishing.
		assertTrue(current() == null || current().isFinishing());
	}

	@Test
	public void connectionProblemPopupReconnectsOnceTheServerIsUp() throws Exception {
		playAsGuest();
		AppManager.getInstance().onDispose(false);
		started.clear();
		// The server stops before onCreate, so the start-up connection cannot succeed and the
		// problem popup appears.
		server.stop();
		app().onCreate();
		launch();
		waitUntil("problem popup", 60000, new Callable<Boolean>() {
			public Boolean call() {
				// Waits up to 60 s for a dialog that carries the reconnect button.
				return dialog() != null && visibleText().contains(db().getTranslation("BUTTON_RE_CONNECT"));
			}
		});
		// The server is up again before the click, so the reconnect can reach the main menu.
		server.start();
		clickText(db().getTranslation("BUTTON_RE_CONNECT"));
		waitFor(MainMenuActivity.class, 30000);
	}
}
