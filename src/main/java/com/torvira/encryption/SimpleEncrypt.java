package com.torvira.encryption;

import com.torvira.stereomerger.main.Security;

public class SimpleEncrypt {

	final static String key = "StereoMerger";

	private final static String cryptString(String value) {
		StringBuffer sb = new StringBuffer(value);

		int strLen = value.length();
		int keyLen = key.length();
		// j wraps to 0 when it reaches the key length, so with the 12-char key, char 12 reuses key
		// char 0.
		for (int i = 0, j = 0; i < strLen; i++, j++) {
			if (j >= keyLen) {
				j = 0;
			}
			sb.setCharAt(i, (char) (value.charAt(i) ^ key.charAt(j)));
		}
		return sb.toString();
	}

	public final static String encryptString(String value) {
		return cryptString(to7bit(value));
	}

	public final static String decryptString(String value) {
		return from7bit(cryptString(value));
	}

	public final static String to7bit(String in) {

		byte[] data = in.getBytes();

		/* Allocate max bytes out needed */
		byte[] out = new byte[((data.length * 8) / 7) + 1];

		int bitPos = 0;
		int bits = 0;
		int j = 0;
		for (int i = 0; i < data.length; i++) {
			// Bitmask data in otherwise would be negative
			int in1 = data[i];
			if (in1 < 0) {
				in1 = 256 + in1;
			}
			// bits holds carried high bits; shifting each new byte by bitPos appends it above
			// them. Example: input "A" (65) gives bits 65, emits 65, and leaves 0.
			bits += in1 << bitPos;
			out[j++] = (byte) (bits & 0x7f);
			bitPos += 1;
			bits >>= 7;
			// Once 8 carried bits build up, or at the last byte, an extra 7-bit byte is flushed.
			// One bit remains, so bitPos restarts at 1. "A" therefore packs to 65,0.
			if (bitPos == 8 || i == (data.length - 1)) {
				out[j++] = (byte) (bits & 0x7f);
				bitPos = 1;
				bits >>= 7;
			}
		}
		return new String(out);
	}

	public final static String from7bit(String in) {
		byte[] data = in.getBytes();
		byte[] out = new byte[data.length];
		int bitPos = 0;
		int j = 0;
		for (int i = 0; i < data.length - 1; i++) {
			// Each output byte takes the high bits of data[i] and the low bits of data[i+1].
			// Unpacking 65,0 gives 65 again, so "A" round-trips.
			out[j++] = (byte) (((data[i] & 0xff) >> bitPos) + ((data[i + 1] & 0xff) << (7 - bitPos)));
			bitPos += 1;
			// After 7 outputs, the next input byte has been fully used, so it is skipped.
			if (bitPos == 7) {
				i++;
				bitPos = 0;
			}
		}
		if (Security.isWindows()) {
			for (int i = 0; i < j; i++) {
				if (out[i] == -90) {
					out[i] = -74;
				}
				if (out[i] == -62) {
					out[i] = -84;
				}
			}
		}
		// out is as long as the input, but only the first j entries were written.
		return new String(out).substring(0, j);
	}
	
	public static String deObfuscate(String str) {
	    byte[] bytes = str.getBytes();
	    String result = "";
	    for (int c = 0, a = 1; c < bytes.length; c++) {
	        // a alternates between +1 and -1, so bytes 'b','b' become 'c','a'.
	        result = result + (char)(bytes[c] + a);
	        a = -a;
	    }
	    return result;
	}

}
