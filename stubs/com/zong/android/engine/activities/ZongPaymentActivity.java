// Stand-in for the Zong carrier-billing SDK's payment screen, which is gone and cannot be had.
// No carrier can bill here, so every request ends unpaid: the screen answers at once with a
// cancelled result, built by the SDK's own result holder brilezo.b.
package com.zong.android.engine.activities;

import android.app.Activity;
import android.os.Bundle;
import brilezo.b;

public class ZongPaymentActivity extends Activity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    b result = new b();
    result.a(Boolean.FALSE);
    result.a("0", "Mobile payment is not available");
    setResult(RESULT_CANCELED, result.c());
    finish();
  }
}
