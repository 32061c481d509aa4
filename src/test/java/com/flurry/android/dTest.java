/*
 * Runs d twice against one fresh agent. The first run, with true, is expected to set u_2 and leave
 * sessions at 1. The later run, with false, keeps u_2 set and brings sessions back to 0.
 */
package com.flurry.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class dTest
{
  @Test
  public void firstRunInitialisesAndStartsLaterRunsOnlyStartOrEnd()
  {
    FlurryAgent agent = new FlurryAgent();
    new d(agent, RuntimeEnvironment.getApplication(), true).run();
    assertTrue(agent.u_2);
    assertEquals(1, agent.sessions);
    new d(agent, RuntimeEnvironment.getApplication(), false).run();
    assertTrue(agent.u_2);
    assertEquals(0, agent.sessions);
  }
}
