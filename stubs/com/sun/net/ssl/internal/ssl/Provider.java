/*
 * Stand-in for the com.sun.net.ssl API of the early JSSE, which JDK 17 no longer has and no
 * registry serves. It hands the work on to javax.net.ssl and holds only what the JSSE provider
 * classes of electric.net.socket.ssl.providers.jsseri call.
 */
package com.sun.net.ssl.internal.ssl;

/**
 * the early JSSE provider; the JDK installs its successor, SunJSSE, itself
 */
public final class Provider extends java.security.Provider
{
	public Provider()
	{
		super( "SunJSSE", "17", "stand-in: the JDK's SunJSSE provides JSSE" );
	}
}
