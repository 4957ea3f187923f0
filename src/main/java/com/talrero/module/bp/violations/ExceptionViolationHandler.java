/*
 * Throws a ViolationException holding the violations when any exist; a null or empty array returns
 * normally.
 */
package com.talrero.module.bp.violations;

public class ExceptionViolationHandler implements IViolationHandler
{
  public void handleViolations( Violation[] violations, Object violationOrigin )
  {
    if (violations != null && violations.length > 0)
    {
      throw new ViolationException( violations );
    }
  }
}
