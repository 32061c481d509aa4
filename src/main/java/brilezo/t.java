/*
 * Parcelable creator that rebuilds each b through its Parcel constructor and allocates b arrays of
 * the requested size.
 */
package brilezo;

import android.os.Parcel;
import android.os.Parcelable;

final class t
  implements Parcelable.Creator<b>
{
  public final b createFromParcel(Parcel parcel)
  {
    return new b(parcel);
  }

  public final b[] newArray(int size)
  {
    return new b[size];
  }
}
