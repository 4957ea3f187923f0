package com.talrero.jaxrpc.security;

import electric.security.IRealm;
import electric.soap.security.WSSContext;
import electric.soap.security.guards.EncryptionGuard;
import electric.util.string.Base64;

import java.io.IOException;
import java.util.Enumeration;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

/**
 * Password callback that supplies the key store password of the
 * endpoint's encryption guard and looks up the appropriate Base64
 * secret key string from the guard's realm.
 */
public class WSSecurityCallbackHandler implements CallbackHandler
{

	protected WSSContext securityContext;

	/**
	 * Constructor that takes the wssContext so that the handler
	 * can access the endpoint's security info.
	 */
	public WSSecurityCallbackHandler(WSSContext securityContext)
	{
		this.securityContext = securityContext;
	}

	/* (non-Javadoc)
	 * @see javax.security.auth.callback.CallbackHandler#handle(javax.security.auth.callback.Callback[])
	 */
	public void handle(Callback[] callbacks)
			throws IOException, UnsupportedCallbackException
	{
		// Callbacks that are not WSPasswordCallback are skipped silently. Unknown usages of a
		// WSPasswordCallback are rejected, but for a clear-text username token (usage 5), which
		// the realm checks later.
		for (int i = 0; i < callbacks.length; i++)
		{
			if (callbacks[i] instanceof WSPasswordCallback)
			{
				WSPasswordCallback cb = (WSPasswordCallback) callbacks[i];
				int reason = cb.getUsage();
				// Usage 1 is answered with the key store password of the first inbound encryption
				// guard. A NullPointerException is thrown if there is no such guard.
				if (reason == 1)
				{
					// we are asked to provide the password for an encryption
					EncryptionGuard guard = getEncryptionGuard();

					// the key store password is used as the password
					cb.setPassword(guard.getEncryptionSpec().getKeyStorePassword());
				}
				else if (reason == 4)
				{
					// we are asked to lookup the secret key
					EncryptionGuard guard = getEncryptionGuard();
					IRealm realm = guard.getEncryptionSpec().getRealm();
					// Realm passwords are treated as Base64 secret keys. An unknown identifier
					// leaves the key unset.
					String key = realm.getPassword(cb.getIdentifer());
					if (key != null)
					{
						cb.setKey(Base64.fromBase64(key));
					}
				}
				else if (reason != 5)
				{
					throw new UnsupportedCallbackException(callbacks[i]);
				}
			}
		}
	}

	/**
	 * Find and return the first EncryptionGuard that's
	 * in the inbound guards for this endpoint.
	 */
	protected EncryptionGuard getEncryptionGuard()
	{
		// Only inbound guards are searched, and the first EncryptionGuard in enumeration order
		// wins.
		Enumeration guards = securityContext.in.guards();
		while (guards.hasMoreElements())
		{
			Object o = guards.nextElement();
			if (o instanceof EncryptionGuard)
				return (EncryptionGuard) o;
		}
		// null means the endpoint has no inbound EncryptionGuard.
		return null;
	}
}
