/*
 * Holds string, character and int constants used across the console: HTML fragments for colouring
 * markup, tree-view keys and actions, query parameter names, status codes, HTTP header values and
 * error messages.
 */
package electric.console;

/**
*
* Console Constants
*
* List of the Constants used by the console
*
*/

public interface IConsoleConstants {

	/**
	 * These are literal token strings, not bracket characters.
	 */
	public static final String OPEN_BRACKET									= "!bracketopen!";

	public static final String CLOSE_BRACKET								= "!bracketclose!";

	/**
	 * CLOSE_FONT, BOLD and CLOSE_BOLD are tag names without angle brackets, while TAG_B and
	 * TAG_CLOSE_B include them, so pick the form that fits the text being built.
	 */
	public static final String CLOSE_FONT									= "/font";

	public static final String BOLD										    = "B";

	public static final String CLOSE_BOLD									= "/B";

	public static final String TAG_B										= "<B>";

	public static final String TAG_CLOSE_B									= "</B>";

	/**
	 * Unlike TAG_FONT_COLOR, this value ends with a space after the tag, so appended text comes
	 * out one space away from the tag.
	 */
	public static final String TAG_FONT_COLOR_SPACE							= "<font color='#FF0000'> ";

	public static final String TAG_CLOSE_FONT								= "</font>";

	public static final String TAG_FONT_COLOR								= "<font color='#0000FF'>";

	/**
	 * The value is an equals sign followed by a single quote, and BACKSLASH_APOSTRAPHE is a
	 * single-quote character; neither contains a backslash.
	 */
	public static final String EQUAL_BACKSLASH								= "='";

	public final static char   BACKSLASH_APOSTRAPHE							= '\'';

	/**
	 * These start with the &lt; entity, so a literal less-than shows in the HTML, and then open a
	 * font tag that stays open until TAG_CLOSE_FONT.
	 */
	public static final String LT_TAG_FONT_COLOR							= "&lt;<font color='#800000'>";

	public static final String LT_TAG_SLASH_FONT_COLOR						= "&lt;/<font color='#800000'>";

	/**
	 * ANDPERSAND_GT and ANDPERSAND_LT hold raw angle-bracket characters, not entities.
	 */
	public static final String ANDPERSAND_GT								= ">";

	public static final String ANDPERSAND_LT								= "<";

	public static final String SLASH_ANDPERSAND_GT							= "/>";

	/**
	 * These four hold a font tag body without angle brackets, with the marker !apos! where quote
	 * characters would go, so the values contain no quotes or brackets.
	 */
	public static final String ELEMENT_COLOR								= "font color=!apos!#800000!apos!";

	public static final String ATTRIBUTE_COLOR								= "font color=!apos!#FF0000!apos!";

	public static final String ATTVALUE_COLOR								= "font color=!apos!#0000FF!apos!";

	public static final String COMMENT_COLOR								= "font color=!apos!#008000!apos!";


	public static final String SAVED_FILES									= "savedFiles";

	/**
	 * The value is a single carriage-return character, not a backslash followed by r.
	 */
	public static final String BACKSLASH_R									= "\r";

	public static final String DATAUPDATE									= "DataUpdate";

	public static final String DATA_NOT_AVAILABLE							= "data not available";

	public static final String UNABLE_RESPONSE_FOR							= "unable to create a response for ";

	public static final String UNABLE_TO_CREATE_DATABASE_SUMMARY			= "unable to create database summary for ";

	/**
	 * Error Messages
	 */
	public static final String UNABLE_TO_CREATE_A_LIST_OF_KEYS				= "unable to create a list of keys for "; 

	public static final String UNABLE_GET_NODE_LIST							= "unable to get the node list for ";

	public static final String UNABLE_GET_NODE_SUMMARY						= "unable to get node summary";

	public static final String UNABLE_CREATE_SERVICES_SUMMARY				= "unable to create services summary";

	/**
	 * A zero-length string, kept as a named constant.
	 */
	public static final String EMPTY_STRING									= "";

	public static final String STRING_SPACE									= " ";

	public static final String EQUAL_SIGN									= "=";

	public static final String FORWARDSLASH_STRING							= "/";

	public final static String AMPERSAND                					= "&";

	public static final String DOLLAR_SIGN									= "$";

	/**
	 * This is a single backslash character; FORWARDSLASH is a char while FORWARDSLASH_STRING is a
	 * String, so they are not interchangeable where a String is expected.
	 */
	public final static char BACKSLASH_BACKSLASH							= '\\';

	public final static char FORWARDSLASH									= '/';

	public final static char UNDERSCORE										= '_';

	/**
	 * TREE_TREE variables
	 */
	public static final String TREE_TREE									= "TREE";

	public static final String TREE_NAME									= "Name";

	public static final String TREE_FUNCTION								= "Function";

	public static final String TREE_SHOWDETAILS								= "showDetails";

	public static final String TREE_TARGET									= "TARGET";

	/**
	 * The value has a leading underscore and lower-case letters, so it differs from ROOT, which
	 * holds "Root".
	 */
	public static final String TREE__ROOT									= "_root";

	public static final String TREE_HEADERTEXT								= "HeaderText";

	public static final String TREE_SWFURL									= "swfURL";

	public static final String TREE_HELPFILEURL								= "helpfileURL";

	public static final String TREE_SERVICEURL								= "serviceURL";

	public static final String TREE_MODULEFUNCTION							= "ModuleFunction";
	
	public static final String TREE_SHOWOVERVIEW							= "showOverview";

	public static final String TREE_SHOWFOLDERS								= "showFolders";
	
	public static final String TREE_SHOWNODE								= "showNode";
	
	public static final String TREE_SHOWSERVICE								= "showService";
	
	public static final String TREE_SHOW_PATH_DETAILS						= "showPathDetails";
	
	public static final String TREE_REGISTRY								= "Registry";
	
	public static final String TREE_CUSTOMICON								= "customIcon";
	
	public static final String TREE_FTREEICONWS								= "ftree_icon_ws";

	public static final String TREE_PATH									= "Path";
	
	public static final String TREE_TODO									= "ToDo";
	
	/**
	 * Case matters: TREE_remove and TREE_Remove hold different strings.
	 */
	public static final String TREE_remove									= "remove";
	
	public static final String TREE_add										= "add";

	public static final String TREE_Remove									= "Remove";
	
	public static final String TREE_SERVICEID								= "ServiceID";
	
	public static final String TREE_PARAMS									= "Params";
	
	public static final String RESTART										= "Restart";
	
	public static final String CLUSTERLOOKUP								= "clusterlookup";

    public static final String NOERRORS_MESSAGE                 			= "none";

    /**
     * error code strings
     */
    public static final String ERRORCODE100									= "&errorCode=100&message=";
	/**
	 * Both error-code strings begin with '&' and end with "message=", so they are appended to
	 * existing query text with the message text following directly; their codes match
	 * STATUS_CODE_100 and STATUS_CODE_0.
	 */
	public static final String ERRORCODE0									= "&errorCode=0&message=";

	/**
	 * statusCode and errorMessage strings
	 */
	public static final String STATUS_CODE									= "statusCode";
	public static final String ERROR_MESSAGE								= "errorMessage";
	public static final String APP_NAME_DOES_NOT_EXIST						= "The application name does not exist";
//	statusCode
	public static final int STATUS_CODE_0									= 0;
	public static final int STATUS_CODE_100									= 100;
	/**
	 * There is no error-code string for this status here.
	 */
	public static final int STATUS_CODE_200									= 200;

	/**
	 * URL Query String Items
	 */
	public static final String SERVICES 									= "Services";

	/**
	 * Differs from SERVICES only by the final letter, so the two keys must not be confused.
	 */
	public static final String Service 										= "Service";

	public static final String SERVICEPATH 									= "servicePath";

	public static final String SERVICEDETAILS 								= "ServiceDetails";

	/**
	 * Service
	 */
	
	public static final String applicationName								= "applicationName";
	
	public final static String Servlets										= "Servlets";
	
	/**
	 * Error String
	 */
	public final static String CONSOLE_MODULE_IMPLEMENT				= "console module must implement ";
	public final static String REQUEST_FOR							= "request for ";
	/**
	 * TFLAG, TMETHOD and TARGS each begin with a tab and end with a space, so an appended value
	 * stays on the same indented line.
	 */
	public final static String TFLAG								= "\tflag ";
	public final static String TMETHOD								= "\tmethod ";
	public final static String TARGS 								= "\targs ";
	public final static String EXCEPTION_CONSOLE_REQUEST			= "exception while processing console's request"; 


	public final static String SERVICE_ID							= "serviceId";
	public final static String METHODNAME							= "methodName";
	public final static String FLAG									= "flag";
	public final static String CONSOLEARGS							= "consoleArgs";
	/**
	 * CACHE_CONTROL with NO_CACHE and EXPIRES with NEGATIVE1 pair header names with values; HTTP
	 * caches treat an Expires value that is not a valid date, such as -1, as already expired.
	 */
	public final static String CACHE_CONTROL						= "Cache-Control";
	public final static String NO_CACHE								= "no-cache";
	public final static String EXPIRES								= "Expires";
	public final static String NEGATIVE1							= "-1";
	public final static String INVALID_SERVICE_ID					= "invalid service id. service cannot be found";
	public final static String OVERLOADED_METHODS					= "overloaded methods not allowed in console services";
	public final static String INVALIDE_MEHTOD_NAME					= "invalid method name. method cannot be found";
	/**
	 * A single two-character string, a semicolon followed by an equals sign.
	 */
	public final static String SEMICOLON_EQUALS						= ";=";
	public final static String ROOT									= "Root";
	public final static String SESSIONID							= "sessionId";
	
}
