/*
 * Public interface declaring one method that takes no arguments and returns a String.
 */
package brilezo;

public interface K
{
  String a();
}
