package electric.servlet;

import java.util.Locale;

/**
 * maps languages to the MIME charsets their text is usually sent in, and back
 */
public final class EncodingNameMapper
{
	private static final String[] LANGUAGES =
	{
		"en", "ISO-8859-1", "ja", "Shift_JIS", "ko", "EUC-KR", "zh", "GB2312", "ru", "ISO-8859-5",
		"el", "ISO-8859-7", "he", "ISO-8859-8", "tr", "ISO-8859-9", "ar", "ISO-8859-6",
		"pl", "ISO-8859-2", "cs", "ISO-8859-2", "hu", "ISO-8859-2", "lt", "ISO-8859-4", "lv", "ISO-8859-4",
		"de", "ISO-8859-1", "fr", "ISO-8859-1", "es", "ISO-8859-1", "it", "ISO-8859-1", "nl", "ISO-8859-1"
	};

	/**
	 * @return the locale of the first language sent in the charset, or null
	 */
	public Locale getLocale( String mimeCharset )
	{
		for( int i = 0; i < LANGUAGES.length; i += 2 )
		{
			if( LANGUAGES[ i + 1 ].equalsIgnoreCase( mimeCharset ) )
			{
				return new Locale( LANGUAGES[ i ] );
			}
		}

		return null;
	}

	/**
	 * @return the charset of the language, or null
	 */
	public String getMimeCharset( String language )
	{
		for( int i = 0; i < LANGUAGES.length; i += 2 )
		{
			if( LANGUAGES[ i ].equalsIgnoreCase( language ) )
			{
				return LANGUAGES[ i + 1 ];
			}
		}

		return null;
	}
}
