/*
 * Converts between strings and bytes in UTF-8. If the UTF-8 charset is unsupported, it falls back
 * to the platform default charset.
 */
package zenratra.com.contofamiglia.util;

import java.io.UnsupportedEncodingException;

public class TextEncoding {

	public static byte[] GetBytes(String testo) {
		
		byte[] ret;
		try {
			ret = testo.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			ret = testo.getBytes();
		}
		
		return ret;
	}
	
	public static String GetString(byte[] dati) {
		
		String ret;
		try {
			ret = new String(dati, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ret = new String(dati);
		}
		
		return ret;
	}
}
