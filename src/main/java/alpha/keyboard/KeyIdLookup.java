package alpha.keyboard;

/**
 * Key ids of the keyboard layouts: a key's id is its code in hexadecimal, e.g. code 0xFE029 (the
 * voice key) has the id "0xFE029". Keys that type a character carry its Android key code.
 */
public final class KeyIdLookup
{
  public static String keyId(int primaryCode)
  {
    return String.format("0x%X", primaryCode);
  }
}
