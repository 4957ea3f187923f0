/*
 * Stand-in for the com.sun.net.ssl API of the early JSSE, which JDK 17 no longer has and no
 * registry serves. It hands the work on to javax.net.ssl and holds only what the JSSE provider
 * classes of electric.net.socket.ssl.providers.jsseri call.
 */
package com.sun.net.ssl;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * an SSL context: the keys and trust that its socket factories use
 */
public final class SSLContext
{
	private final javax.net.ssl.SSLContext context;

	private SSLContext( javax.net.ssl.SSLContext context )
	{
		this.context = context;
	}

	public static SSLContext getInstance( String protocol ) throws GeneralSecurityException
	{
		return new SSLContext( javax.net.ssl.SSLContext.getInstance( protocol ) );
	}

	/**
	 * a null array leaves that side to the default managers
	 */
	public void init( KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom random ) throws GeneralSecurityException
	{
		javax.net.ssl.KeyManager[] keys = null;
		javax.net.ssl.TrustManager[] trusts = null;

		if( keyManagers != null )
		{
			keys = new javax.net.ssl.KeyManager[ keyManagers.length ];
			for( int i = 0; i < keys.length; i++ )
				keys[ i ] = keyManagers[ i ].manager;
		}

		if( trustManagers != null )
		{
			trusts = new javax.net.ssl.TrustManager[ trustManagers.length ];
			for( int i = 0; i < trusts.length; i++ )
				trusts[ i ] = trustManagers[ i ].manager;
		}

		context.init( keys, trusts, random );
	}

	public SSLSocketFactory getSocketFactory()
	{
		return context.getSocketFactory();
	}

	public SSLServerSocketFactory getServerSocketFactory()
	{
		return context.getServerSocketFactory();
	}
}
