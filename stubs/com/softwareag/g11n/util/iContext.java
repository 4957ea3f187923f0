/*
 * Stand-in for com.softwareag.g11n.util.iContext (a locale class of an i18n library served by no
 * registry): converts between RFC 3066 language tags and java.util.Locale.
 */
package com.softwareag.g11n.util;

import java.util.Locale;

public class iContext
{
	private final Locale locale;

	/**
	 * a context for a language tag such as "en-US"; "_" is taken for "-"
	 */
	public iContext( String tag )
	{
		this( Locale.forLanguageTag( tag.replace( '_', '-' ) ) );
	}

	public iContext( Locale locale )
	{
		this.locale = locale;
	}

	public String getRfc3066()
	{
		return locale.toLanguageTag();
	}

	/**
	 * the locale of the tag; the flag is not used by this stand-in
	 */
	public Locale getJavaLocale( boolean flag )
	{
		return locale;
	}
}
