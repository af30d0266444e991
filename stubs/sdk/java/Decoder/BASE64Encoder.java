// Stand-in for the Decoder.BASE64Encoder class of the vendored Base64 jar (not served by any
// registry): hands on to android.util.Base64 without line breaks.
package Decoder;

import android.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
