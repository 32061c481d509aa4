/*
 * Package-private interface declaring two methods that take no arguments and return a String.
 */
package brilezo;

interface i
{
  String a();

  String b();
}
