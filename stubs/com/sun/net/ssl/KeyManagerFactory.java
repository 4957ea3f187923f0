/*
 * Stand-in for the com.sun.net.ssl API of the early JSSE, which JDK 17 no longer has and no
 * registry serves. It hands the work on to javax.net.ssl and holds only what the JSSE provider
 * classes of electric.net.socket.ssl.providers.jsseri call.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * makes key managers from a key store
 */
public final class KeyManagerFactory
{
	private final javax.net.ssl.KeyManagerFactory factory;

	private KeyManagerFactory( javax.net.ssl.KeyManagerFactory factory )
	{
		this.factory = factory;
	}

	public static KeyManagerFactory getInstance( String algorithm ) throws GeneralSecurityException
	{
		return new KeyManagerFactory( javax.net.ssl.KeyManagerFactory.getInstance( algorithm ) );
	}

	public void init( KeyStore keyStore, char[] password ) throws GeneralSecurityException
	{
		factory.init( keyStore, password );
	}

	public KeyManager[] getKeyManagers()
	{
		javax.net.ssl.KeyManager[] managers = factory.getKeyManagers();
		KeyManager[] result = new KeyManager[ managers.length ];
		for( int i = 0; i < managers.length; i++ )
			result[ i ] = new KeyManager( managers[ i ] );
		return result;
	}
}
