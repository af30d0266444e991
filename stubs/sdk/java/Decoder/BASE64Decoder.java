// Stand-in for the Decoder.BASE64Decoder class of the vendored Base64 jar (not served by any
// registry): hands on to android.util.Base64 (DEFAULT flags).
package Decoder;

import android.util.Base64;

import java.io.IOException;

public class BASE64Decoder {

	public byte[] decodeBuffer(String data) throws IOException {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
