package electric.soap.security.authenticators;

import electric.security.ICredentials;
import electric.security.IRealm;

import java.util.Iterator;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLSubject;
import org.opensaml.SAMLSubjectStatement;

/**
 * This class encapsulates a SAML assertion into an ICredentials instance.
 * It can authenticate itself against a realm.
 */

public class SAMLCredentials implements ICredentials {
	/**
	 * SAMLAssertion
	 */
	protected SAMLAssertion assertion;

	/**
	 * Construct an instance of SAMLCredentials from a SAML assertion.
	 * 
	 * @param assertion
	 *            the SAML assertion
	 */
	public SAMLCredentials(SAMLAssertion assertion) {
		this.assertion = assertion;
	}

	/**
	 * return userName
	 */
	@Override
	public String getUserName() {
		// The first subject statement with a non-null subject supplies the name; later ones are
		// ignored.
		Iterator iter = assertion.getStatements();
		while (iter.hasNext()) {
			Object object = iter.next();
			if (!(object instanceof SAMLSubjectStatement)) {
				continue;
			}
			SAMLSubjectStatement subjectStatement = (SAMLSubjectStatement) object;
			SAMLSubject subject = subjectStatement.getSubject();
			if( subject != null ) {
				// Assumes the subject has a name identifier; a subject without one would throw a
				// NullPointerException.
				return subject.getNameIdentifier().getName();
			}
		}
		// Null when the assertion holds no subject statement with a subject.
		return null;
	}

	/**
	 * get the SAMLAssertion
	 */
	public SAMLAssertion getAssertion() {
		return assertion;
	}

	/**
	 * Determines if this object authenticates against the supplied realm.
	 * 
	 * @param realm
	 *            the realm to authenticate against
	 * @return true if authenticates, false otherwise
	 */
	@Override
	public boolean authenticate(IRealm realm) throws SecurityException {
		// Hands itself to the realm, so the realm decides how a SAML credential is checked; a null
		// realm throws.
		return realm.authenticate(this);
	}
}
