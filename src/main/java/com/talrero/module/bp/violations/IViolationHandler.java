package com.talrero.module.bp.violations;

/**
 * Define interface for handling Violations in the SOAP/WSDL.
 * When a SOAP/WSDL Document is validated according to the R-Rules rules of WS-I Basic Profile, violations
 * are gathered.  When validation is complete, handleViolations(Violation[]) is called with all the Violations that
 * were found during the validation.
 */
public interface IViolationHandler
{
  /** 
   * Called after a WSDL (or SOAP Message) is checked for compliance with WS-
   * I Basic Profile.  If there are no violations, then this method will be 
   * called with an empty (zero element) array.
   * 
   * @param violations Violations that were found during the check of the input document.
   * @param origin input SOAP message or WSDL.
   */
  void handleViolations( Violation[] violations, Object origin );
}
