package com.telletia.dragonships;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.telletia.dragonships.activitys.SelectAddressActivity;
import com.telletia.dragonships.application.AppManager;

import standin.server.GameServer;

/**
 * The host's part: runs the stand-in server, starts the launcher activity, and starts each
 * activity that the app asks for, as a device would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class AppHost {
	public static final int PORT = 7707;
	protected GameServer server;
	protected final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void startServer() throws Exception {
		server = new GameServer(PORT);
		server.start();
	}

	@After
	public void stopAll() throws Exception {
		AppManager app = AppManager.getInstance();
		if (app != null)
			app.onDispose(false);
		if (server != null)
			server.stop();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the manifest's launcher activity. */
	protected Activity launch() {
		start(new Intent(app(), SelectAddressActivity.class));
		return current();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController controller = Robolectric.buildActivity(type, intent);
			started.add(controller);
			controller.setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		follow();
		return current();
	}

	/** Starts what the app asked for since the last call. */
	protected void follow() {
		Intent next;
		while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null)
				continue;
			Activity top = current();
			if (top != null && top.getClass().getName().equals(next.getComponent().getClassName())
					&& (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				controllerOf(top).newIntent(next);
				continue;
			}
			if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
				clearTop(next.getComponent().getClassName());
			start(next);
		}
	}

	private void clearTop(String className) {
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = started.get(i);
			if (c.get().getClass().getName().equals(className))
				return;
			if (!c.get().isFinishing())
				c.get().finish();
		}
	}

	private ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : started)
			if (c.get() == activity)
				return c;
		return null;
	}

	/** The top activity that is not finishing. */
	protected Activity current() {
		for (int i = started.size() - 1; i >= 0; i--) {
			Activity a = started.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed())
				return a;
		}
		return null;
	}

	/** Runs the main looper and the app's threads for about ms milliseconds. */
	protected void pump(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Pumps until the condition holds; fails after timeoutMs. */
	protected void waitUntil(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			step();
			try {
				if (Boolean.TRUE.equals(condition.call()))
					return;
			} catch (Exception e) {
				// not yet
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + "; on " + current() + ": " + visibleText());
		}
	}

	/** Lets 20 ms pass for the app's threads and the main looper's clock alike. */
	private void step() {
		sleep(20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		follow();
	}

	protected <T extends Activity> T waitFor(final Class<T> type, long timeoutMs) {
		waitUntil(type.getSimpleName(), timeoutMs, new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(current());
			}
		});
		return type.cast(current());
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	protected Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The text that the top screen and its open dialog show. */
	protected String visibleText() {
		StringBuilder sb = new StringBuilder();
		Activity a = current();
		if (a != null)
			collect(a.getWindow().getDecorView(), sb);
		Dialog d = dialog();
		if (d != null)
			collect(d.getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate())
			sb.append("[bar ").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax()).append("]\n");
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				sb.append(t.toString().trim()).append('\n');
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the top screen (and its dialog) into target/screens/name.png. */
	protected File screenshot(String name) throws Exception {
		Activity a = current();
		View root = a.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.save();
			canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
			canvas.restore();
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Clicks the visible view showing this text, in the open dialog first. */
	protected void clickText(String text) {
		View v = null;
		if (dialog() != null)
			v = find(dialog().getWindow().getDecorView(), text);
		if (v == null)
			v = find(current().getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + current() + ": " + visibleText());
		v.performClick();
		pump(50);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	protected void pressBack() {
		Activity a = current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pump(50);
	}

	protected void click(int id) {
		View v = current().findViewById(id);
		if (v == null && dialog() != null)
			v = dialog().findViewById(id);
		if (v == null)
			throw new AssertionError("no view " + id + " on " + current());
		v.performClick();
		pump(50);
	}
}
