/*
 * A HostnameVerifier that hands every check to the platform default, fetched once when the class
 * loads, and returns its answer unchanged.
 */
package dradalio.mobile.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class PlatformHostnameVerifier implements HostnameVerifier {

	/** 平台默认的主机名校验器，主机名由它检查 */
	private static final HostnameVerifier PLATFORM = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return PLATFORM.verify(hostname, session);
	}
}
