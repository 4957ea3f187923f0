package com.talrero.module.bp.violations;

/**
 * No message is passed to RuntimeException, so getMessage() is null. Callers read the details
 * through getViolations().
 */
public class ViolationException extends RuntimeException
{
  /** Violations defined for Exception */
  Violation[] violations;
  
  /** 
   * Create a ViolationException that is initialized with an array of violations that should
   * be returned when getViolations() is called. 
   * 
   * @param violations Array of violations associated with the composed Exception.
   */
  public ViolationException(Violation[] violations)
  {
    // The caller's array reference is stored as-is, so later changes to that array show through
    // getViolations().
    this.violations = violations;
  }
  
  /**
   * Return an array of the violations associated with this Exception.
   * 
   * @return an array of the violations associated with this Exception.
   */
  public Violation[] getViolations()
  {
    return violations;
  }
}
