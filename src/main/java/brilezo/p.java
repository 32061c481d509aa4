/*
 * Reads a b instance's second-error-source entries, each "" when absent; d() and e() test the
 * errorCode entry for exactly "1" or "0", which b.c() turns into errorType 101 and 100.
 */
package brilezo;

final class p
  implements e
{
  private b a;

  p(b result)
  {
    this.a = result;
  }

  public final String a()
  {
    return b.access$400(this.a, "com.zong.view.result.error.param.errorCode");
  }

  public final String b()
  {
    return b.access$400(this.a, "com.zong.view.result.error.param.fbErrorCode");
  }

  public final String c()
  {
    return b.access$400(this.a, "com.zong.view.result.error.param.orderId");
  }

  public final boolean d()
  {
    return "1".equals(a());
  }

  public final boolean e()
  {
    return "0".equals(a());
  }
}
