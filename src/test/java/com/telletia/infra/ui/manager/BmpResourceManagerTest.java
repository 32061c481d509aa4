/*
 * Checks that BmpResourceManager picks a resolution class from the screen size given to initBmpRM,
 * loads the image with that class's suffix, scales a nearby size when that suffix is missing, and
 * returns one cached bitmap when asked to cache. It also checks that DisposableStateListDrawable
 * switches bitmaps with the pressed state. Native graphics mode makes the decoded sizes real.
 */
package com.telletia.infra.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.telletia.infra.ui.components.DisposableStateListDrawable;
import com.telletia.infra.ui.components.DisposableStateListDrawable.StateListType;
import com.telletia.infra.ui.manager.BmpResourceManager.ScreenResolution;

/** Sizes are those of the PNGs in src/main/res/raw: boat_2_0 has all five, add_clicked only _l 60x40 and _xxl 96x64. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BmpResourceManagerTest {

	/**
	 * One shared instance, so each test first calls initBmpRM.
	 */
	private final BmpResourceManager rm = BmpResourceManager.getInstance();

	private void assertSize(int w, int h, Bitmap b) {
		// Compared as "WxH" text, so a failure shows both sizes.
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void picksTheScreensSuffixAndScalesFromTheNearestWhenMissing() {
		rm.initBmpRM(480, 800, true); // portrait numbers of a landscape screen
		assertEquals(ScreenResolution.LARGE, rm.getScreenRes());
		assertSize(50, 100, rm.getResBitmap("boat_2_0", false));
		assertSize(60, 40, rm.getResBitmap("add_clicked", false));
		// Asking twice with caching on gives the very same bitmap.
		Bitmap cached = rm.getResBitmap("boat_2_0", true);
		assertSame(cached, rm.getResBitmap("boat_2_0", true));

		rm.initBmpRM(1280, 800, true);
		assertEquals(ScreenResolution.XX_LARGE, rm.getScreenRes());
		assertSize(80, 160, rm.getResBitmap("boat_2_0", true)); // not the cached _l one
		assertSize(96, 64, rm.getResBitmap("add_clicked", false));

		rm.initBmpRM(320, 240, true); // no _s: _l scaled by 0.4
		assertEquals(ScreenResolution.SMALL, rm.getScreenRes());
		// 60x40 scaled by 0.4 gives 24x16.
		assertSize(24, 16, rm.getResBitmap("add_clicked", false));
		rm.initBmpRM(1024, 600, true); // no _xl: _xxl scaled by 0.75
		// 96x64 scaled by 0.75 gives 72x48.
		assertSize(72, 48, rm.getResBitmap("add_clicked", false));
		// An unknown name gives null rather than an exception.
		assertNull(rm.getResBitmap("no_such_image", false));
	}

	@Test
	public void stateListShowsThePressedImageWhenPressed() {
		rm.initBmpRM(800, 480, true);
		DisposableStateListDrawable d = new DisposableStateListDrawable(StateListType.PRESSED, "add_default", "add_clicked", true);
		Bitmap normal = rm.getResBitmap("add_default", true);
		Bitmap pressed = rm.getResBitmap("add_clicked", true);
		assertNotSame(normal, pressed);
		d.setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled });
		// assertSame shows that the drawable holds the same cached bitmaps that getResBitmap
		// returns; pressed with enabled shows add_clicked, and enabled alone shows add_default.
		assertSame(pressed, ((BitmapDrawable) d.getCurrent()).getBitmap());
		d.setState(new int[] { android.R.attr.state_enabled });
		assertSame(normal, ((BitmapDrawable) d.getCurrent()).getBitmap());
	}
}
