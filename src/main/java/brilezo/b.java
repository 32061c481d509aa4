/*
 * Holds a ContentValues bag of result entries plus a Boolean outcome flag and an int, and c()
 * turns them into an Intent of extras. View objects made in the field initializers keep a
 * reference to this instance and read typed entries through the static access helpers, which give
 * "", false, 0 or 0.0 for absent keys. The flag must be set before c(), a() or writeToParcel is
 * called, because each of them unboxes or stringifies it.
 */
package brilezo;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class b
  implements Parcelable
{
  public static final Parcelable.Creator<b> CREATOR = new t();
  /**
   * Initializers run in every constructor, so each view reads whatever bag c holds at call time.
   */
  private final transient j d = new v(this);
  private final transient e h = new p(this);
  private final transient K e = new u(this);
  ContentValues c;
  private Boolean a;
  private int b;
  private final transient i g = new w(this);
  private final transient y f = new x(this);

  public b()
  {
    this(new ContentValues());
  }

  public b(ContentValues values)
  {
    this.c = values;
  }

  b(Parcel parcel)
  {
    // Boolean.valueOf(String) is true only for "true" in any letter case, and these reads must
    // keep the order writeToParcel writes in.
    this.a = Boolean.valueOf(parcel.readString());
    this.b = parcel.readInt();
    this.c = ((ContentValues)parcel.readParcelable(getClass().getClassLoader()));
  }

  private String a(String key)
  {
    // Absent keys give "" so callers can compare with equals without a null guard.
    if (this.c.containsKey(key))
      return this.c.getAsString(key);
    return "";
  }

  static String access$400(b result, String key)
  {
    return result.a(key);
  }

  static Boolean access$600(b result, String key)
  {
    if (result.c.containsKey(key))
      return result.c.getAsBoolean(key);
    return Boolean.valueOf(false);
  }

  static Integer access$700(b result, String key)
  {
    if (result.c.containsKey(key))
      return result.c.getAsInteger(key);
    return Integer.valueOf(0);
  }

  static Float access$800(b result, String key)
  {
    if (result.c.containsKey(key))
      return result.c.getAsFloat(key);
    return Float.valueOf(0.0F);
  }

  public final void a(int value)
  {
    this.b = value;
  }

  public final void a(Boolean value)
  {
    this.a = value;
  }

  /**
   * With the flag false, c() then reports this code and label with errorType 2.
   */
  public final void a(String code, String label)
  {
    this.c.put("com.zong.view.result.source", "com.zong.result.source.cancel");
    this.c.put("com.zong.view.result.error.param.code", code);
    this.c.put("com.zong.view.result.error.param.label", label);
  }

  public final boolean a()
  {
    return this.a.booleanValue();
  }

  public final int b()
  {
    return this.b;
  }

  public final Intent c()
  {
    Intent intent = new Intent();
    // Order id and credits go in only for the success source marker, while the seven payment
    // extras go in for any success.
    if (this.a.booleanValue())
    {
      if ("com.zong.result.source.fb.success".equals(a("com.zong.view.result.source")))
      {
        intent.putExtra("credits", this.g.b());
        intent.putExtra("orderId", this.g.a());
      }
      intent.putExtra("isPartial", this.f.i());
      intent.putExtra("isMMT", this.f.h());
      intent.putExtra("nbMT", this.f.j());
      intent.putExtra("billedAmount", this.f.k());
      intent.putExtra("priceAmount", this.f.l());
      intent.putExtra("outPayPref", this.f.m());
      intent.putExtra("outPayUSD", this.f.n());
      return intent;
    }
    // errorType is 100 when the errorCode entry is "0", 101 when it is "1", and otherwise left
    // out.
    if ("com.zong.result.source.fb.error".equals(a("com.zong.view.result.source")))
    {
      intent.putExtra("orderId", this.h.c());
      intent.putExtra("errorCode", this.h.a());
      intent.putExtra("errorLabel", this.h.b());
      if (this.h.e())
      {
        intent.putExtra("errorType", 100);
        return intent;
      }
      if (this.h.d())
      {
        intent.putExtra("errorType", 101);
        return intent;
      }
      return intent;
    }
    // Other failures read the entries a(String, String) writes, and errorType 0, 1 or 2 follows
    // the error, halt or cancel source; any other source gets no errorType.
    intent.putExtra("errorCode", this.d.a());
    intent.putExtra("errorLabel", this.d.b());
    if ("com.zong.result.source.error".equals(a("com.zong.view.result.source")))
    {
      intent.putExtra("errorType", 0);
      return intent;
    }
    if ("com.zong.result.source.halt".equals(a("com.zong.view.result.source")))
    {
      intent.putExtra("errorType", 1);
      return intent;
    }
    if ("com.zong.result.source.cancel".equals(a("com.zong.view.result.source")))
    {
      intent.putExtra("errorType", 2);
      return intent;
    }
    return intent;
  }

  public final K d()
  {
    return this.e;
  }

  public final int describeContents()
  {
    return 0;
  }

  public final y e()
  {
    return this.f;
  }

  public final j f()
  {
    return this.d;
  }

  public final void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeString(this.a.toString());
    parcel.writeInt(this.b);
    parcel.writeParcelable(this.c, flags);
  }
}
