package electric.soap.security.authenticators;

import electric.glue.IGLUELoggingConstants;
import electric.security.IRealm;
import electric.soap.SOAPMessage;
import electric.soap.security.RealmPrincipal;
import electric.soap.security.tokens.SAMLToken;
import electric.soap.security.tokens.SecurityToken;
import electric.util.log.Log;

import java.util.Iterator;
import java.util.Vector;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLSubjectStatement;

/**
 * This Class  maintains the state for an SAMLAuthenticator. 
 */

public class SAMLAuthenticator implements IWSSAuthenticator {
	/**
	 * The realm for this authenticator
	 */
	protected IRealm realm;

	/**
	 * true if acts as gaurd
	 */
	protected boolean actAsGuard;

	/**
	 * Constructs an SAMLAuthenticator in the given realm.
	 * 
	 * @param realm
	 *            the realm
	 */
	public SAMLAuthenticator(IRealm realm) {
		this(realm, true);
	}

	/**
	 * Construcs an SAMLAuthenticator in the given realm.
	 * 
	 * @param realm
	 *            the realm
	 */
	public SAMLAuthenticator(IRealm realm, boolean actAsGuard) {
		this.realm = realm;
		this.actAsGuard = actAsGuard;
	}

	/**
	 * Authenticates the SAML tokens against the underlying realm.
	 * 
	 * @param message
	 *            the SOAP message
	 * @param tokenList
	 *            the vector of client tokens extracted from the client
	 * @param principalList
	 *            the vector in which the the principals that have been authenticated by the
	 *            realm are stored.
	 */
	@Override
	public boolean authenticate(SOAPMessage message, Vector tokenList, Vector principalList) {
		// Counts SAML tokens the realm accepted; tokens of other kinds are skipped and not
		// counted.
		int authCount = 0;

		// check if realm is unspecified.
		// if realm is unspecified and we
		// actAsGuard then we return false;
		// if realm is unspecifed and we do not actAsGuard, then we
		// return true.
		if (realm == null) {
			// With no realm, the result depends only on the guard setting and the tokens are not
			// examined.
			return !actAsGuard;
		}

		// check realm can authenticate each of the SAML tokens
		for (Iterator i = tokenList.iterator(); i.hasNext();) {
			SecurityToken token = (SecurityToken) i.next();
			if (token instanceof SAMLToken) {
				SAMLToken samlToken = (SAMLToken) token;
				// Each token gets its own credentials, so a principal is recorded per accepted
				// token, possibly the same user more than once.
				SAMLCredentials credentials = new SAMLCredentials(((SAMLToken) token).getSamlAssertion());
				boolean authenticated = realm.authenticate(credentials);
				if (authenticated) {
					RealmPrincipal principal = new RealmPrincipal(realm, credentials.getUserName());
					principalList.addElement(principal);
					authCount++;
				} else {
					// if we are configured to act as gaurd
					// then we return false; otherwise continue
					if (actAsGuard) {
						// The subject text from getSAMLSubject is always null here, so the message
						// begins with "null".
						if (Log.isLogging(IGLUELoggingConstants.SECURITY_DETAIL_EVENT)) {
							Log.log(IGLUELoggingConstants.SECURITY_DETAIL_EVENT, getSAMLSubject(samlToken)
									+ "not authenticated in realm: " + realm.getName());
						}
						// In guard mode one rejected SAML token fails the whole message, even if
						// earlier tokens passed; their principals stay in principalList.
						return false;
					}
				}
			}
		}

		// if we are configured to act as guard and
		// no tokens have been recognized, then we return false
		if ((authCount == 0) && (actAsGuard)) {
			// In guard mode at least one accepted SAML token is required; an empty list or a list
			// with no SAML tokens fails.
			if (Log.isLogging(IGLUELoggingConstants.SECURITY_DETAIL_EVENT)) {
				Log.log(IGLUELoggingConstants.SECURITY_DETAIL_EVENT, "no tokens authenticated, authorization failed");
			}

			return false;
		}

		// return true
		return true;
	}
	
	private String getSAMLSubject(SAMLToken samlToken) {
		SAMLAssertion asn = samlToken.getSamlAssertion();
		// Walks the subject statements but keeps none of their subjects, so the method always
		// returns null.
		Iterator iter = asn.getStatements();
		while (iter.hasNext()) {
			Object object = iter.next();
			if (!(object instanceof SAMLSubjectStatement)) {
				continue;
			}
			SAMLSubjectStatement statement = (SAMLSubjectStatement) object;
			statement.getSubject();
		}
		return null;
	}

}
