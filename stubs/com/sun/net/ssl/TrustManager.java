/*
 * Stand-in for the com.sun.net.ssl API of the early JSSE, which JDK 17 no longer has and no
 * registry serves. It hands the work on to javax.net.ssl and holds only what the JSSE provider
 * classes of electric.net.socket.ssl.providers.jsseri call.
 */
package com.sun.net.ssl;

/**
 * a trust manager; wraps a javax.net.ssl one
 */
public final class TrustManager
{
	final javax.net.ssl.TrustManager manager;

	TrustManager( javax.net.ssl.TrustManager manager )
	{
		this.manager = manager;
	}
}
