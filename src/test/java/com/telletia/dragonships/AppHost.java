package com.telletia.dragonships;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import com.telletia.dragonships.activitys.SelectAddressActivity;
import com.telletia.dragonships.application.AppManager;
import com.telletia.infra.R;
import com.telletia.infra.ui.components.Group;
import com.telletia.infra.ui.components.UIComponent;

import standin.server.GameServer;

/**
 * The host's part: runs the stand-in server, starts the launcher activity, and starts each
 * activity that the app asks for, as a device would: the screen it covers is paused and stopped,
 * and comes back when the top one finishes. Facebook's picture host is the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public abstract class AppHost {
	public static final int PORT = 7707;
	protected GameServer server;
	protected final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents for other apps (browser, market), which no activity here takes. */
	protected final List<Intent> outside = new ArrayList<Intent>();
	private final Map<ActivityController<? extends Activity>, Object[]> awaitingResult = new HashMap<ActivityController<? extends Activity>, Object[]>();
	/** screens that another one covers: paused and stopped */
	private final Set<Activity> covered = new HashSet<Activity>();
	private ProxySelector network;

	@Before
	public void startServer() throws Exception {
		server = new GameServer(PORT);
		server.start();
		network = ProxySelector.getDefault();
		final Proxy pictures = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getHttpPort()));
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList("graph.facebook.com".equals(uri.getHost()) ? pictures : Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void stopAll() throws Exception {
		ProxySelector.setDefault(network);
		for (ActivityController<? extends Activity> c : started)
			if (!c.get().isDestroyed())
				surfaces(c.get().getWindow().getDecorView(), false);
		AppManager app = AppManager.getInstance();
		if (app != null)
			app.onDispose(false);
		if (server != null)
			server.stop();
	}

	/** As a device's window does: a shown SurfaceView gets its surface, which goes when the test ends. */
	protected static void surfaces(View v, boolean created) {
		if (v instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) v).getHolder();
			for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf((SurfaceView) v).getFakeSurfaceHolder().getCallbacks())) {
				if (created) {
					c.surfaceCreated(holder);
					c.surfaceChanged(holder, PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
				} else {
					c.surfaceDestroyed(holder);
				}
			}
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				surfaces(((ViewGroup) v).getChildAt(i), created);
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
			Activity below = top();
			if (below != null && !covered.add(below))
				below = null;
			if (below != null)
				controllerOf(below).pause();
			started.add(controller);
			controller.setup();
			surfaces(((Activity) controller.get()).getWindow().getDecorView(), true);
			if (below != null)
				controllerOf(below).stop();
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
			ShadowActivity.IntentForResult sent = null;
			while (!started.isEmpty() && (sent == null || sent.intent != next)
					&& (sent = shadowOf(started.get(0).get()).getNextStartedActivityForResult()) != null)
				;
			Intent own = ownActivity(next);
			if (own == null) {
				outside.add(next);
				continue;
			}
			Activity top = current();
			if (top != null && top.getClass().getName().equals(own.getComponent().getClassName())
					&& (own.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
				controllerOf(top).newIntent(own);
				continue;
			}
			if ((own.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
				clearTop(own.getComponent().getClassName());
			int at = started.size();
			start(own);
			if (sent != null && sent.requestCode >= 0 && top != null)
				awaitingResult.put(started.get(at), new Object[] {top, next});
		}
	}

	/** The intent aimed at this app's own activity (implicit ones resolved as a device would), else null. */
	private Intent ownActivity(Intent intent) {
		if (intent.getComponent() != null)
			return intent;
		ResolveInfo r = app().getPackageManager().resolveActivity(intent, 0);
		if (r == null || !app().getPackageName().equals(r.activityInfo.packageName))
			return null;
		return new Intent(intent).setClassName(r.activityInfo.packageName, r.activityInfo.name);
	}

	/** Hands the result of each finished activity started for a result to its starter's onActivityResult. */
	private void deliverResults() {
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(awaitingResult.keySet()))
			if (c.get().isFinishing()) {
				Object[] w = awaitingResult.remove(c);
				shadowOf((Activity) w[0]).receiveResult((Intent) w[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
			}
	}

	/**
	 * As a device does: a finishing screen is paused (unless a new one covered it, which paused and
	 * stopped it), the one it uncovers comes back, then the finishing one is stopped and destroyed.
	 */
	protected void finishScreens() {
		List<ActivityController<? extends Activity>> finishing = new ArrayList<ActivityController<? extends Activity>>();
		for (ActivityController<? extends Activity> c : started)
			if (c.get().isFinishing() && !c.get().isDestroyed()) {
				finishing.add(c);
				if (!covered.contains(c.get()))
					c.pause();
			}
		Activity top = current();
		if (top != null && covered.remove(top))
			controllerOf(top).restart().resume();
		for (ActivityController<? extends Activity> c : finishing) {
			if (!covered.remove(c.get()))
				c.stop();
			surfaces(c.get().getWindow().getDecorView(), false);
			c.destroy();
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

	/** The top activity not yet destroyed, finishing or not: the one that a new screen pauses and stops. */
	private Activity top() {
		for (int i = started.size() - 1; i >= 0; i--)
			if (!started.get(i).get().isDestroyed())
				return started.get(i).get();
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

	/**
	 * Lets 20 ms pass for the app's threads and the main looper's clock alike. Runs what is due for
	 * at most 100 ms: a game loop (GameThread) posts its next frame as each one ends.
	 */
	private void step() {
		sleep(20);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		long end = System.currentTimeMillis() + 100;
		while (!looper.isIdle() && System.currentTimeMillis() < end)
			looper.runOneTask();
		follow();
		deliverResults();
		finishScreens();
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

	/** The top screen's latest dialog still showing, also when a later one (e.g. a loading spinner) has closed above it. */
	protected Dialog topDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).getOwnerActivity() == current())
				return shown.get(i);
		return null;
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

	protected static void collect(View v, StringBuilder sb) {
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

	protected static View find(View v, String text) {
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

	/** The game canvas component under g (at any depth) with this identity, else null. */
	protected static UIComponent find(Group g, String id) {
		for (int i = 0; i < g.numOfChildren(); i++) {
			UIComponent c = g.getChildAt(i);
			if (id.equals(c.getIdentity()))
				return c;
			if (c instanceof Group && (c = find((Group) c, id)) != null)
				return c;
		}
		return null;
	}

	/** Touches the main menu's icon that carries this tag (the menu acts on the touch's ACTION_UP). */
	protected void touchMenuIcon(String tag) {
		ViewGroup row = (ViewGroup) current().findViewById(R.id.imageLayoutScroll);
		for (int i = 0; i < row.getChildCount(); i++) {
			View v = row.getChildAt(i);
			if (tag.equals(String.valueOf(v.getTag()))) {
				long t = SystemClock.uptimeMillis();
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
				v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
				pump(100);
				return;
			}
		}
		throw new AssertionError("no icon " + tag);
	}

	protected void pressBack() {
		Activity a = current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		pump(50);
	}

	/** Back pressed and released on a dialog, as its window gets it */
	protected static void pressBack(Dialog d) {
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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
