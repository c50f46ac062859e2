// Stand-in for the decoder of the strings that the code hides: they stay hidden, so it hands back what it is given.
package lantemex.samuelcnc3;

public class StringDecoder
{
  public static String decode(String s) {
    return s;
  }
}
