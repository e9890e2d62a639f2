/*
 * Turns strings into Base64 text by XORing their bytes with a repeating password, and reverses
 * that. GetKey passes an encoded value to a native method from the ruscollector library.
 */
package an.osintsev.ruscollector;

import android.util.Base64;

public class DeCode {

static {
    System.loadLibrary("ruscollector");
}

	public static String encode(String input, String password) {
  	  return Base64.encodeToString(xor(input.getBytes(), password.getBytes()), Base64.DEFAULT);
	}

	public static String decode(String input, String password) {
  	  return new String(xor(Base64.decode(input, Base64.DEFAULT), password.getBytes()));
	}

	/**
	 * Byte i is XORed with secret[i % secret.length], so applying it twice returns the input.
	 */
	private static byte[] xor(final byte[] input, final byte[] secret) {
  	  final byte[] output = new byte[input.length];
  	  for (int pos = 0; pos < input.length; ++pos) {
    	      output[pos] = (byte) (input[pos] ^ secret[pos % secret.length]);
  	  }
  	  return output;
	}

	static public String GetKey(String input, String password) {
	    return GoKey(encode(input, password));
	}

	static private native String GoKey(String key_code);
}
