/*
 * Tests how Process hands flags to waiters. wakeUp posts bits, and waitFor(mask), run on a pool
 * thread, blocks until a bit in the mask is posted and takes it. killProcess releases waiters with
 * false. The subclass counts executeKill calls in kills.
 */
package com.telletia.infra.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.After;
import org.junit.Test;

public class ProcessTest {
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private int kills;

	private final Process process = new Process("test") {
		@Override
		protected void executeKill() {
			kills++;
		}
	};

	@After
	public void tearDown() {
		pool.shutdownNow();
	}

	private Future<Boolean> waitFor(final int mask) {
		return pool.submit(new Callable<Boolean>() {
			public Boolean call() {
				return process.waitFor(mask);
			}
		});
	}

	/**
	 * A future still unfinished after 200 ms counts as a blocked waiter.
	 */
	private static boolean blocked(Future<Boolean> f) throws Exception {
		try {
			f.get(200, TimeUnit.MILLISECONDS);
			return false;
		} catch (TimeoutException e) {
			return true;
		}
	}

	@Test
	public void postedFlagIsKeptUntilAWaitTakesIt() throws Exception {
		process.wakeUp(2);
		// Flag 2 was posted before the wait, so waitFor(1|2) returns at once and takes it.
		assertTrue(process.waitFor(1 | 2));
		Future<Boolean> waiter = waitFor(4);
		assertTrue("the taken flag is cleared", blocked(waiter));
		process.wakeUp(1);
		assertTrue("another flag does not release it", blocked(waiter));
		process.wakeUp(4);
		assertTrue(waiter.get(2, TimeUnit.SECONDS));
		// The waiter above took only flag 4, so flag 1, posted earlier, is still pending.
		assertTrue("flag 1 is still posted", process.waitFor(1));
	}

	@Test
	public void killReleasesWaitersWithFalse() throws Exception {
		Future<Boolean> waiter = waitFor(1);
		assertTrue(blocked(waiter));
		process.killProcess(false);
		// A second kill must not call executeKill again; kills stays 1.
		process.killProcess(false);
		assertFalse(waiter.get(2, TimeUnit.SECONDS));
		assertEquals(1, kills);
		process.wakeUp(1);
		// Once killed, waitFor gives false even when the flag is posted.
		assertFalse(process.waitFor(1));
	}
}
