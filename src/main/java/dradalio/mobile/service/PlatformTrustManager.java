/*
 * An X509TrustManager that passes every certificate check to the platform's default trust manager,
 * built once per instance. A rejected chain surfaces as the platform's CertificateException.
 */
package dradalio.mobile.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 证书交由平台默认的信任管理器检查，与PlatformHostnameVerifier一起使用
 */
public class PlatformTrustManager implements X509TrustManager {

	private final X509TrustManager platform = platformTrustManager();

	private static X509TrustManager platformTrustManager() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's installed CA certificates.
			factory.init((KeyStore) null);
			// Takes the first trust manager the factory returns; any type other than
			// X509TrustManager fails this cast.
			return (X509TrustManager) factory.getTrustManagers()[0];
		} catch (GeneralSecurityException e) {
			// Failures become unchecked, so constructing this class throws instead of producing a
			// manager with no delegate.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return platform.getAcceptedIssuers();
	}
}
