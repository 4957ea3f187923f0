/*
 * Shared constants for the Basic Profile initializer, modules and conformance checker: enforcement
 * levels, claim namespace and header names, configuration keys, and fault detail names.
 */
package com.talrero.module.bp;

import electric.util.log.Log;

/** This interface contains all the constants used by the Basic Profile modules. */
public interface IBPConstants
{

	/**
	 * Enforcement levels parsed from claimConformance; IGNORE is the module default and skips all
	 * receive-side checks.
	 */
	public static final int IGNORE = 0;

	public static final int ENFORCE = 1;

	public static final int REJECT = 2;

	public static final int WARN = 3;

	/**
	 * Default claim namespace; incoming claims are looked up only under this namespace.
	 */
	public static final String BASIC_PROFILE_NAMESPACE = "http://ws-i.org/profiles/basic/1.1";

	public static final String BP_PREFIX = "bp";

	public static final String CONFORMANCE_CLAIM = "Claim";

	public static final String CONFORMS_TO = "conformsTo";

	public static final String CONFORMANCE = "conformance";

	/**
	 * Names both the descriptor child element and the module property key.
	 */
	public static final String CONFORMANCE_NAMESPACE = "bp-namespace";

	public static final String CLAIM_CONFORMANCE = "claimConformance";

	public static final String EMIT_CLAIMS = "emitClaims";

	public static final String CHECK_RECURSIVE_ENCODING_STYLES = "checkRecursiveEncodingStyle";

	public static final String VIOLATION_HANDLER = "violationHandler";

	public static final String ROLE = "role";

	public static final String LEVEL = "level";

	public static final String WEBMETHODS_BASIC_PROFILE = "http://talrero.com/basic-profile/";

	public static final String WEBM_BP = "webm-bp";

	public static final String VIOLATION = "violation";

	public static final String REQUIREMENT = "requirement";
	
	/**
	 * Log event code for conformance checks that cannot run.
	 */
	public static final long PROFILE_EVENT = Log.getCode("PROFILE");

}
