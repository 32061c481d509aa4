/*
 * Reads the code and label entries that b.a(String, String) writes, each "" when absent.
 */
package brilezo;

final class v
  implements j
{
  private b a;

  v(b result)
  {
    this.a = result;
  }

  public final String a()
  {
    return b.access$400(this.a, "com.zong.view.result.error.param.code");
  }

  public final String b()
  {
    return b.access$400(this.a, "com.zong.view.result.error.param.label");
  }
}
