package com.talrero.module.bp.violations;

/**
 * Violation refers to a violation of one of the R-Rules defined in the WS-I Basic Profile.
 */
public class Violation
{
  /**
   * Both fields are package-visible and stay null unless the two-argument constructor is used.
   */
  String message;
  String requirementId;

  /**
   * Create an empty Violation.
   */
  public Violation()
  {
  }
 
  /**
   * Create a Violation.
   * 
   * @param requirementId    The WS-I Basic Profile R# rule that was violated.
   * @param message          Message describing the violation.
   */
  public Violation(String requirementId, String message)
  {
    this.requirementId = requirementId;
    this.message = message;
  }

  /**
   * Returns the message indicating why this violation exists.
   */
  public String getMessage()
  {
    return this.message;
  }

  /**
   * Returns the String indicating the WS-I Basic Profile rule that was violated.
   */
  public String getRequirementId()
  {
    return this.requirementId;
  }
}
