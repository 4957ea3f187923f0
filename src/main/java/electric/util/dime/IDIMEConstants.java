package electric.util.dime;

/**
 * names and values of DIME, the Direct Internet Message Encapsulation
 */
public interface IDIMEConstants
{
	String DIME_CONTENT_TYPE = "application/dime";

	// the kinds of record type
	int TYPE_UNCHANGED = 0;
	int TYPE_MEDIA = 1;
	int TYPE_URI = 2;
	int TYPE_NONE = 4;
}
