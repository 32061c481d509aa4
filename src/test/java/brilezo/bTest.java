/*
 * Robolectric tests that build a b from ContentValues holding a result source, pass it a Boolean,
 * put prefixed parameters into r.c, and check the extras of the Intent that c() returns. A last
 * test writes one to a Parcel and reads it back.
 */
package brilezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class bTest
{
  /**
   * The source key and the prefixes for parameters. Expected extras carry the name after the
   * prefix: for example, SUCCESS + "credits" is read back as credits.
   */
  private static final String SOURCE = "com.zong.view.result.source";
  private static final String SUCCESS = "com.zong.view.result.success.param.";
  private static final String ERROR = "com.zong.view.result.error.param.";

  private static b result(boolean ok, String source)
  {
    ContentValues values = new ContentValues();
    values.put(SOURCE, source);
    b r = new b(values);
    r.a(Boolean.valueOf(ok));
    return r;
  }

  @Test
  public void fbSuccessCarriesCreditsOrderIdAndPaymentExtras()
  {
    b r = result(true, "com.zong.result.source.fb.success");
    r.c.put(SUCCESS + "credits", "50");
    r.c.put(SUCCESS + "orderId", "A1");
    r.c.put(SUCCESS + "isPartial", true);
    r.c.put(SUCCESS + "nbMMT", 3);
    r.c.put(SUCCESS + "billedAmount", 1.5f);
    Intent i = r.c();
    // Some extras are expected even though they were never put: isMMT as false and outPayUSD as 0.
    // nbMMT is read back under the name nbMT.
    assertEquals("50", i.getStringExtra("credits"));
    assertEquals("A1", i.getStringExtra("orderId"));
    assertTrue(i.getBooleanExtra("isPartial", false));
    assertFalse(i.getBooleanExtra("isMMT", true));
    assertEquals(3, i.getIntExtra("nbMT", 0));
    assertEquals(1.5f, i.getFloatExtra("billedAmount", 0), 0);
    assertEquals(0f, i.getFloatExtra("outPayUSD", -1), 0);

    // The plain success source is expected to give priceAmount but no credits.
    Intent other = result(true, "com.zong.result.source.success").c();
    assertFalse(other.hasExtra("credits"));
    assertTrue(other.hasExtra("priceAmount"));
  }

  @Test
  public void fbErrorCodesMapToErrorTypes()
  {
    // Each pair is an error code and the errorType expected for it. Code 7 expects no errorType
    // extra at all.
    String[][] cases = { { "0", "100" }, { "1", "101" }, { "7", null } };
    for (String[] c : cases)
    {
      b r = result(false, "com.zong.result.source.fb.error");
      r.c.put(ERROR + "errorCode", c[0]);
      r.c.put(ERROR + "orderId", "O9");
      Intent i = r.c();
      assertEquals(c[0], i.getStringExtra("errorCode"));
      assertEquals("O9", i.getStringExtra("orderId"));
      assertEquals("", i.getStringExtra("errorLabel"));
      if (c[1] == null)
        assertFalse(i.hasExtra("errorType"));
      else
        assertEquals(Integer.parseInt(c[1]), i.getIntExtra("errorType", -1));
    }
  }

  @Test
  public void errorHaltAndCancelSourcesMapToErrorTypes()
  {
    // The expected errorType is the source's index: error gives 0, halt gives 1, cancel gives 2.
    // The code and label come back as errorCode and errorLabel.
    String[] sources = { "error", "halt", "cancel" };
    for (int n = 0; n < sources.length; n++)
    {
      b r = result(false, "com.zong.result.source." + sources[n]);
      r.c.put(ERROR + "code", "E" + n);
      r.c.put(ERROR + "label", "L" + n);
      Intent i = r.c();
      assertEquals(n, i.getIntExtra("errorType", -1));
      assertEquals("E" + n, i.getStringExtra("errorCode"));
      assertEquals("L" + n, i.getStringExtra("errorLabel"));
    }
    // With no source, a(String, String) with these arguments is still expected to give errorType
    // 2, while an unknown source gives none.
    b cancelled = new b();
    cancelled.a(Boolean.FALSE);
    cancelled.a("3", "user");
    assertEquals(2, cancelled.c().getIntExtra("errorType", -1));
    assertFalse(result(false, "unknown").c().hasExtra("errorType"));
  }

  @Test
  public void parcelRoundTripKeepsFlagNumberAndValues()
  {
    b r = result(true, "com.zong.result.source.fb.success");
    r.a(42);
    r.c.put("com.zong.view.result.html", "<p>ok</p>");
    Parcel parcel = Parcel.obtain();
    r.writeToParcel(parcel, 0);
    // Rewinds the parcel so createFromParcel starts reading where writeToParcel began.
    parcel.setDataPosition(0);
    b back = b.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    assertTrue(back.a());
    assertEquals(42, back.b());
    assertEquals("<p>ok</p>", back.d().a());
    assertEquals(1, b.CREATOR.newArray(1).length);
  }
}
