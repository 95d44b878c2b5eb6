package it.medieval.library.files;

/**
 * Hexadecimal string helpers.
 */
public final class Hex
{
   /**
    * Returns the lower 32 bits of the specified value represented as an 8 char lowercase hexadecimal string.
    * @param number The value.
    * @return A 8-char lowercase hexadecimal string.
    */
   public static final String toHexLong(long number)
   {
      byte[] bytes;

      // The value is written big-endian, so 0x1234ABCD gives "1234abcd". Bits above 32 are
      // dropped, so 0x1000000FF gives "000000ff".
      bytes = new byte[4];
      bytes[3] = (byte) (number & 0xFF);
      bytes[2] = (byte) ((number >> 8) & 0xFF);
      bytes[1] = (byte) ((number >> 16) & 0xFF);
      bytes[0] = (byte) ((number >> 24) & 0xFF);
      return toHex(bytes);
   }

   /**
    * Returns the specified byte array's value represented as a lowercase hexadecimal string.
    * @param bytes The byte array.
    * @return The lowercase hexadecimal string, or an empty string if the array is null or empty.
    */
   public static final String toHex(byte[] bytes)
   {
      StringBuffer buffer;

      if ((bytes == null) || (bytes.length <= 0))
         return "";
      buffer = new StringBuffer(bytes.length << 1);
      for (byte b : bytes)
      {
         // Masking stops sign extension: byte -1 becomes 255 and prints "ff", not "ffffffff".
         final int value = b & 0xFF;
         // Pads single digits so every byte takes two chars: 0x0A gives "0a".
         if (value < 0x10)
            buffer.append('0');
         buffer.append(java.lang.Integer.toHexString(value));
      }
      return buffer.toString();
   }
}
