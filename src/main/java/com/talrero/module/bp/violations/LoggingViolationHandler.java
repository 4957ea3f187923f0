/*
 * Logs the origin first, then one line per violation in the form "requirementId: message", all
 * under the profile event.
 */
package com.talrero.module.bp.violations;

import com.talrero.module.bp.IBPConstants;

import electric.util.log.Log;

/**
 * Implementation for IViolationHandler that generates log messages in the log file.
 */
public class LoggingViolationHandler implements IViolationHandler
{
  public void handleViolations( Violation[] violations, Object origin )
  {
    Log.log( IBPConstants.PROFILE_EVENT, origin );

    // An empty array logs only the origin line.
    for (int index = 0; index < violations.length; index++)
    {
      Violation violation = violations[index];
      Log.log( IBPConstants.PROFILE_EVENT, violation.getRequirementId()+ ": " + violation.getMessage() );
    }
  }
}
