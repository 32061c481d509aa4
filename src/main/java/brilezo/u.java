/*
 * Reads the html entry of a b instance, or "" when it is absent.
 */
package brilezo;

final class u
  implements K
{
  private b a;

  u(b result)
  {
    this.a = result;
  }

  public final String a()
  {
    return b.access$400(this.a, "com.zong.view.result.html");
  }
}
