/*
 * Stand-in for the com.sun.net.ssl API of the early JSSE, which JDK 17 no longer has and no
 * registry serves. It hands the work on to javax.net.ssl and holds only what the JSSE provider
 * classes of electric.net.socket.ssl.providers.jsseri call.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * makes trust managers from a key store of trusted certificates
 */
public final class TrustManagerFactory
{
	private final javax.net.ssl.TrustManagerFactory factory;

	private TrustManagerFactory( javax.net.ssl.TrustManagerFactory factory )
	{
		this.factory = factory;
	}

	public static String getDefaultAlgorithm()
	{
		return javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm();
	}

	public static TrustManagerFactory getInstance( String algorithm ) throws GeneralSecurityException
	{
		return new TrustManagerFactory( javax.net.ssl.TrustManagerFactory.getInstance( algorithm ) );
	}

	public void init( KeyStore keyStore ) throws GeneralSecurityException
	{
		factory.init( keyStore );
	}

	public TrustManager[] getTrustManagers()
	{
		javax.net.ssl.TrustManager[] managers = factory.getTrustManagers();
		TrustManager[] result = new TrustManager[ managers.length ];
		for( int i = 0; i < managers.length; i++ )
			result[ i ] = new TrustManager( managers[ i ] );
		return result;
	}
}
