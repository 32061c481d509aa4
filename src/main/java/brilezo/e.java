/*
 * Package-private interface declaring three String and two boolean methods, all without arguments.
 */
package brilezo;

interface e
{
  String a();

  String b();

  String c();

  boolean d();

  boolean e();
}
