/*
 * Holds the column names, value separators and SQL statement prefixes that the storage table
 * classes join with values to build SQL text. Most prefixes stop just before a value. A string key
 * comes after an opened quote, and a numeric id comes after "= " or "( ". The caller then appends
 * the value and the matching closing fragment. The sequence fragments at the end are joined around
 * a table prefix to read, mark and add a row whose status is next.
 */
package electric.uddi.server.storage.sql;

public interface ISQLUDDIStorageConstants
{
   String NULL_STRING = "null";
   String EMPTY_STRING = "";

   /**
    * Column names passed to ResultSet.getString by name, as IdentifierTable does with NAME, VALUE
    * and TMODEL_KEY after a SELECT * query.
    */
   String ADDRESS = "ADDRESS";
   String URL_TYPE = "URL_TYPE";
   String NAME = "NAME";
   String VALUE = "VALUE";
   String TMODEL_KEY = "TMODEL_KEY";
   String SERVICE_KEY = "SERVICE_KEY";
   String CONTACT = "CONTACT";
   String URL = "URL";
   String USE_TYPE = "USE_TYPE";
   String USER = "USER";

   /**
    * Fragments that join and close VALUES lists, picked by whether the value on each side is a
    * quoted string or a bare number. SEPARATOR goes between two strings, STRING_INT_SEPARATOR
    * after a string before a number, and INT_STRING_SEPARATOR after a number before a string.
    * CLOSE_PAREN or INT_CLOSE_PAREN ends the list after a string or a number. For example,
    * INSERT_NAME + k + SEPARATOR + t + SEPARATOR + l + CLOSE_PAREN gives INSERT into name
    * (BUSINESS_KEY, TEXT, LANGUAGE) VALUES ('k','t','l').
    */
   String CLOSE_PAREN = "')";
   String INT_CLOSE_PAREN = ")" ;
   String INT_STRING_SEPARATOR = ",'";
   String STRING_INT_SEPARATOR = "',";
   String SEPARATOR = "','";
   String INT_SEPARATOR = ",";
   String SINGLE_QUOTE = "'";

   /**
    * Queries ending in "= '" take a string key; in the table classes shown, the key is appended
    * through quote and the literal is then closed with SINGLE_QUOTE.
    */
   String SELECT_ACCESS_PT = "SELECT * from access_point where BINDING_KEY = '" ;
   String INSERT_ACCESS_PT = "INSERT into access_point (ADDRESS, URL_TYPE, BINDING_KEY) VALUES ('" ;

   String DELETE_ASSERTION = "DELETE from assertions where ASSERTION_KEY = '" ;
   String SELECT_ASSERTION = "SELECT TO_KEY, FROM_KEY, TO_USERNAME, FROM_USERNAME, USER_NAME from assertions where ASSERTION_KEY = '" ;
   String INSERT_ASSERTION = "INSERT into assertions (ASSERTION_KEY, TO_KEY, FROM_KEY, TO_USERNAME, FROM_USERNAME, USER_NAME) VALUES ('" ;
   String SELECT_ASSERTION_KEY = "SELECT ASSERTION_KEY from ASSERTIONS" ;


   /**
    * The second form leaves out the USER_NAME column, so it sets no USER_NAME value;
    * INSERT_SERVICE2 differs from INSERT_SERVICE in the same way.
    */
   String INSERT_BINDING = "INSERT into bindings (BINDING_KEY, SERVICE_KEY, HOSTING_REDIRECTOR, USER_NAME) VALUES ('" ;
   String INSERT_BINDING2 = "INSERT into bindings (BINDING_KEY, SERVICE_KEY, HOSTING_REDIRECTOR) VALUES ('" ;
   String SELECT_BINDING = "SELECT SERVICE_KEY, HOSTING_REDIRECTOR, USER_NAME from bindings where BINDING_KEY = '" ;
   String SELECT_BINDING2 = "SELECT BINDING_KEY, HOSTING_REDIRECTOR, USER_NAME from bindings where SERVICE_KEY = '" ;
   String DELETE_BINDING = "DELETE from bindings where BINDING_KEY = '" ;
   String SELECT_BINDING_KEY = "SELECT BINDING_KEY from bindings" ;

   String INSERT_BUSINESS = "INSERT into businesses (BUSINESS_KEY, AUTHORIZED_NAME, SITE_OPERATOR, USER_NAME) VALUES ('" ;
   String SELECT_BUSINESS = "SELECT AUTHORIZED_NAME, SITE_OPERATOR, USER_NAME from businesses where BUSINESS_KEY = '" ;
   String DELETE_BUSINESS = "DELETE from businesses where BUSINESS_KEY = '" ;
   /**
    * Remove a business's names and discovery URLs, whose rows are keyed by BUSINESS_KEY rather
    * than by a key of their own.
    */
   String DELETE_NAME = "DELETE from name where BUSINESS_KEY = '";
   String DELETE_DISC_URL = "DELETE from discovery_url where BUSINESS_KEY = '";

   String SELECT_BUSINESS_KEY = "SELECT BUSINESS_KEY from businesses" ;

   String INSERT_CATEGORY = "INSERT into CATEGORY (NAME, VALUE, CATEGORY_KEY, TMODEL_KEY) VALUES ('" ;
   String SELECT_CATEGORY = "SELECT * from CATEGORY where CATEGORY_KEY = '" ;
   String DELETE_CATEGORY = "DELETE from category where CATEGORY_KEY = '" ;

   /**
    * The contact, phone and address inserts open with "( " and no quote because their first value
    * is a numeric id; the email insert opens with "( '" because its first value, ADDRESS, is a
    * string.
    */
   String INSERT_CONTACT = "INSERT into contact ( CONTACTID, NAME, USE_TYPE, BUSINESS_KEY ) VALUES ( " ;
   String INSERT_PHONE = "INSERT into phone ( CONTACTID, PHONE_NUMBER, USE_TYPE ) VALUES ( " ;
   String INSERT_EMAIL = "INSERT into email ( ADDRESS, CONTACTID, USE_TYPE ) VALUES ( '" ;
   String INSERT_ADDRESS = "INSERT into address ( ADDRESSID, CONTACTID, USE_TYPE, SORT_CODE ) VALUES ( " ;
   String INSERT_ADDRESS_LINE = "INSERT into address_lines ( ADDRESSID, LINE ) VALUES ( " ;

   String SELECT_CONTACT = "SELECT CONTACTID, NAME, USE_TYPE from contact where BUSINESS_KEY = '" ;
   /**
    * These filters compare numeric ids, so the number is appended bare, with no quote and no
    * closing fragment.
    */
   String SELECT_PHONE = "SELECT PHONE_NUMBER, USE_TYPE from phone where CONTACTID = " ;
   String SELECT_EMAIL = "SELECT ADDRESS, USE_TYPE  from email where CONTACTID = " ;
   String SELECT_ADDRESS = "SELECT ADDRESSID, USE_TYPE, SORT_CODE from address where CONTACTID = " ;
   String SELECT_ADDRESS_LINE = "SELECT LINE from address_lines where ADDRESSID = " ;

   String SELECT_CONTACT2 = "SELECT CONTACTID from contact where BUSINESS_KEY = '" ;
   String SELECT_ADDRESS_ID = "SELECT ADDRESSID from address where CONTACTID = " ;
   String DELETE_ADDRESS_LINE = "DELETE from address_lines where ADDRESSID = " ;

   String DELETE_CONTACT = "DELETE from contact where CONTACTID = " ;
   String DELETE_EMAIL = "DELETE from email where CONTACTID = " ;
   String DELETE_PHONE = "DELETE from phone where CONTACTID = " ;
   String DELETE_ADDRESS = "DELETE from address where CONTACTID = " ;

   String INSERT_DESC = "INSERT into DESCRIPTION (DESCRIPTION_KEY, TEXT, LANGUAGE) VALUES ('" ;
   String SELECT_DESC = "SELECT TEXT, LANGUAGE from DESCRIPTION where DESCRIPTION_KEY = '" ;

   String INSERT_DISC_URL = "INSERT into discovery_url (URL, USE_TYPE, BUSINESS_KEY) VALUES ('" ;
   String SELECT_STAR_DISC_URL = "SELECT * from discovery_url where BUSINESS_KEY = '" ;


   String INSERT_IDENTIFIER = "INSERT into identifier (IDENTIFIER_KEY, NAME, VALUE, TMODEL_KEY) VALUES ('" ;
   String SELECT_STAR_IDENTIFIER = "SELECT * from identifier where IDENTIFIER_KEY = '" ;

   String INSERT_NAME = "INSERT into name (BUSINESS_KEY, TEXT, LANGUAGE) VALUES ('" ;
   String SELECT_NAME = "SELECT TEXT, LANGUAGE from name where BUSINESS_KEY = '" ;

   String INSERT_OVERVIEW = "INSERT into overview (OVERVIEW_URL, TMODEL_KEY) VALUES ('" ;
   String SELECT_OVERVIEW = "SELECT OVERVIEW_URL from overview where TMODEL_KEY = '" ;


   String INSERT_SERVICE = "INSERT into services (SERVICE_KEY, BUSINESS_KEY, NAME, USER_NAME) VALUES ('" ;
   String INSERT_SERVICE2 = "INSERT into services (SERVICE_KEY, BUSINESS_KEY, NAME) VALUES ('" ;

   String SELECT_SERVICE = "SELECT BUSINESS_KEY, NAME, USER_NAME  from services where SERVICE_KEY = '" ;
   String SELECT_STAR_SERVICE = "SELECT * from services where BUSINESS_KEY = '" ;
   String DELETE_SERVICE = "DELETE from SERVICES where SERVICE_KEY = '" ;
   String SELECT_SERVICE_KEY = "SELECT SERVICE_KEY from SERVICES" ;

   String INSERT_TMODEL = "INSERT into TMODELS (TMODEL_KEY, NAME, AUTHORIZED_NAME, SITE_OPERATOR, CHECKED, USER_NAME) VALUES ('" ;

   String DELETE_TMODEL = "DELETE from tmodels where TMODEL_KEY = '" ;
   String DELETE_TMODEL_OVERVIEW = "DELETE from overview where TMODEL_KEY = '" ;
   String DELETE_TMODEL_INSTANCE = "DELETE from tmodel_instance where TMODEL_KEY = '" ;

   String SELECT_TMODEL_KEY = "SELECT TMODEL_KEY from tmodels" ;

   String INSERT_TMODEL_INSTANCE = "INSERT into TMODEL_INSTANCE (TMODEL_KEY, BINDING_KEY, PARAMS) VALUES ('" ;
   String SELECT_TMODEL = "SELECT NAME, AUTHORIZED_NAME, SITE_OPERATOR, CHECKED, USER_NAME from tmodels where TMODEL_KEY = '" ;
   String SELECT_TMODEL_INSTANCE = "SELECT TMODEL_KEY, PARAMS from TMODEL_INSTANCE where BINDING_KEY = '" ;

   String INSERT_USER = "INSERT into users (USERID, USERS_KEY, NAME, PASSWORD, PUBLISH, ADMIN, MAX_BUSINESSES, " +
                        "MAX_SERVICES, MAX_BINDINGS, MAX_TMODELS, MAX_ASSERTIONS, MAX_MESSAGE_SIZE) VALUES (" ;

   String SELECT_USER = "SELECT USERID, NAME, PASSWORD, PUBLISH, ADMIN, MAX_BUSINESSES, MAX_SERVICES, MAX_BINDINGS, " +
                        "MAX_TMODELS, MAX_ASSERTIONS, MAX_MESSAGE_SIZE from users where NAME = '" ;

   String SELECT_USERNAME = "SELECT NAME from users" ;

   /**
    * Despite the SELECT_ prefix, each of these is a DELETE that clears one per-user key table for
    * a numeric USERID.
    */
   String SELECT_BUS_USER="DELETE from business_keys where USERID = " ;
   String SELECT_SERV_USER="DELETE from service_keys where USERID = " ;
   String SELECT_BIND_USER="DELETE from binding_keys where USERID = " ;
   String SELECT_TMODEL_USER="DELETE from tModel_keys where USERID = " ;
   String SELECT_ASSER_USER="DELETE from assertion_keys where USERID = " ;

   String DELETE_USER = "DELETE from users where NAME = '" ;
   String SELECT_USERID = "SELECT USERID from users where NAME = '" ;

   String DELETE_IDENTIFIER = "DELETE from identifier where IDENTIFIER_KEY = '" ;

   String DELETE_DESC = "DELETE from description where DESCRIPTION_KEY = '" ;

   String DELETE_ACCESS_PT = "DELETE from access_point where BINDING_KEY = '" ;

   /**
    * Joined as SELECT, a table prefix T, _SEQ, T again and WHERE_NEXT, these read SELECT T_SEQ
    * from T_SEQUENCE WHERE status = 'next'.
    */
   String SELECT = "SELECT ";
   String _SEQ = "_SEQ from ";
   String WHERE_NEXT ="_SEQUENCE WHERE status = 'next'";

   /**
    * UPDATE + T + ADVANCE_SEQ gives UPDATE T_SEQUENCE set STATUS = 'used' WHERE status = 'next',
    * which moves that row from next to used.
    */
   String UPDATE = "UPDATE ";
   String ADVANCE_SEQ = "_SEQUENCE set STATUS = 'used' WHERE status = 'next'";


   /**
    * INSERT + T + _SEQUENCE + T + _SEQ_VALUES + n + NEXT gives INSERT INTO T_SEQUENCE ( T_SEQ,
    * STATUS ) VALUES ( n, 'next' ), a row for value n with status next.
    */
   String INSERT = "INSERT INTO ";
   String _SEQUENCE = "_SEQUENCE ( ";
   String _SEQ_VALUES = "_SEQ, STATUS ) VALUES ( ";
   String NEXT = ", 'next' )";

}
