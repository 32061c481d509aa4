/*
 * Runs the app from launch and logs each new screen with its visible text and a screenshot,
 * stopping once nothing new has appeared for a while.
 */
package com.telletia.dragonships;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The start command (see README): runs the app from its launcher against the stand-in server,
 * and for each screen prints its visible text and writes target/screens/N-Screen.png.
 */
public class Start extends AppHost {
	@Test
	public void run() throws Exception {
		long seconds = Long.getLong("start.seconds", 30);
		launch();
		String last = null;
		int lastBar = -100;
		int n = 0;
		long quietUntil = System.currentTimeMillis() + seconds * 1000;
		long end = System.currentTimeMillis() + 3 * seconds * 1000;
		// Stops after seconds (30 by default) with no first change, ten seconds after the latest
		// logged screen, or at three times seconds in all (90).
		while (System.currentTimeMillis() < Math.min(quietUntil, end)) {
			pump(250);
			Activity a = current();
			String text = visibleText();
			// Bar text is left out of the screen key, so a bar alone logs again only after rising
			// 25 or more, e.g. 30 then 55; lastBar starts at -100, so any first bar counts.
			String screen = a + "|" + dialog() + "|" + text.replaceAll("\\[bar [^\\]]*\\]\n?", "");
			Matcher bar = Pattern.compile("\\[bar (\\d+)/").matcher(text);
			int progress = bar.find() ? Integer.parseInt(bar.group(1)) : lastBar;
			if (!screen.equals(last) || progress >= lastBar + 25) {
				String name = (++n) + "-" + (a == null ? "none" : a.getClass().getSimpleName());
				System.out.println("=== screen " + name + (dialog() != null ? " (with popup)" : ""));
				System.out.println(text);
				if (a != null)
					System.out.println("    -> " + screenshot(name));
				last = screen;
				lastBar = progress;
				quietUntil = System.currentTimeMillis() + seconds * 1000 / 3;
			}
		}
	}
}
