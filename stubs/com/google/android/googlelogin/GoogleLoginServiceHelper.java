// Stand-in for the pre-Android-2.0 Google login client, which no SDK serves any more. Its only
// caller runs on SDK level 4 or lower, so here it only lets that branch compile.
package com.google.android.googlelogin;

import android.app.Activity;

public class GoogleLoginServiceHelper
{
  public static void getAccount(Activity activity, int requestCode, boolean requireGoogle)
  {
  }
}
