/*
 * Pairs a user name with the realm it was authenticated against. Both are fixed at construction
 * and only read back.
 */
package electric.soap.security;

import electric.security.IRealm;

import java.security.Principal;

/**
 * a user that a realm authenticated.
 */
public class RealmPrincipal implements Principal
{
  private final IRealm realm;
  private final String name;

  public RealmPrincipal( IRealm realm, String name )
  {
    this.realm = realm;
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public IRealm getRealm()
  {
    return realm;
  }
}
