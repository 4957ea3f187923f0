/*
 * Stores, loads and deletes the contacts of a business across the contact, phone, email, address
 * and address_lines tables, with each contact's descriptions kept through a DescriptionTable under
 * the contact ID as text. insert takes a fresh contact ID from IDTable for each contact, writes
 * the contact row, then writes the child rows that carry that ID; each address also gets its own
 * ID for its lines. select reverses this: it reads contacts by business key and fills each one's
 * phones, emails, addresses with lines, and descriptions by ID. delete must clear address lines
 * through their address IDs before the address rows that hold those IDs are removed.
 */
package electric.uddi.server.storage.sql;

import electric.sql.SQLClient;
import electric.uddi.Address;
import electric.uddi.AddressLine;
import electric.uddi.Contact;
import electric.uddi.Description;
import electric.uddi.Email;
import electric.uddi.Phone;
import electric.util.array.ArrayUtil;
import electric.util.string.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One SQL client is shared with the DescriptionTable built in the constructor, so contact rows and
 * their descriptions go through the same client.
 */
class ContactTable implements ISQLUDDIStorageConstants
{
  private SQLClient      sqlClient; 
  private DescriptionTable descriptionTable;

  ContactTable( SQLClient sqlClient )
  {
    this.sqlClient = sqlClient;
    // Descriptions live in the shared DESCRIPTION table keyed by a string, so this table stores
    // them under the contact ID turned into text rather than in a table of its own.
    descriptionTable = new DescriptionTable( sqlClient );
  }

  // doubles single quotes so a value cannot end its SQL string literal
  private static String escape( String value )
  {
    // For example O'Brien becomes O''Brien, which the database reads back as O'Brien; a null value
    // is returned as null.
    return value == null ? null : value.replace( "'", "''" );
  }

  /**
   * Writes each contact in array order; an empty array sends no statements. The contact row always
   * goes in before the phone, email, address and description rows that refer to its ID.
   */
  void insert( Contact[] contacts, String businessKey )
    throws SQLException
  {
    // Each built statement is kept at its contact's index, but only the current one is sent.
    String[] statement = new String[contacts.length];    
    for ( int i = 0; i < contacts.length; i++ )
    {
      // A fresh ID per contact; a failed sequence read fails the insert.
      int contactID    = new IDTable( sqlClient ).getID( "CONTACT" );
      String personName   = Strings.replaceNull( contacts[i].getPersonName() );
      String useType      = Strings.replaceNull( contacts[i].getUseType() );
      Phone[] phones      = contacts[i].getPhones();
      Email[] emails      = contacts[i].getEmails();
      Address[] addresses = contacts[i].getAddresses();
      Description[] descriptions = contacts[i].getDescriptions();
      // Text values are escaped and quoted, while the ID goes in as a bare number. For example ID
      // 12, name O'Neil, use type sales and key abc give VALUES ( 12,'O''Neil','sales','abc').
      statement[i] = new StringBuffer().append( "INSERT into contact ( " )
                                       .append( "CONTACTID" ).append( ", " )
                                       .append( "NAME" ).append( ", " )
                                       .append( "USE_TYPE" ).append( ", " )
                                       .append( "BUSINESS_KEY" )
                                       .append( " ) VALUES ( " )
                                       .append( contactID ).append( "," )
                                       .append( "'" ).append( escape( personName ) ).append("',")
                                       .append( "'" ).append( escape( useType ) ).append("',")
                                       .append( "'" ).append( escape( businessKey ) ).append( "'" )
                                       .append( ")" ).toString();      
      // The contact row is written before any child row, since each child row carries this ID as
      // CONTACTID.
      sqlClient.insert( statement[i] );
      savePhones( phones, contactID );
      saveEmails( emails, contactID );
      saveAddresses( addresses, contactID );
      // The ID is passed as text because select and delete look descriptions up by String.valueOf
      // of the same ID.
      saveDescriptions( descriptions, String.valueOf( contactID ) );
    }
  }

  /**
   * Writes one phone row per phone, each linked to the contact by contactID; an empty array writes
   * nothing.
   */
  private void savePhones( Phone[] phones, int contactID )
    throws SQLException
  {
    String[] statement = new String[phones.length];    
    for ( int i = 0; i < phones.length; i++ )
    {
      String phoneNumber = Strings.replaceNull( phones[i].getNumber() );
      String useType     = Strings.replaceNull( phones[i].getUseType() );
      statement[i] = new StringBuffer().append( "INSERT into phone ( " )
                                       .append( "CONTACTID" ).append( ", " )
                                       .append( "PHONE_NUMBER" ).append( ", " )
                                       .append( "USE_TYPE" )
                                       .append( " ) VALUES ( " )
                                       .append( contactID ).append( "," )
                                       .append( "'" ).append( escape( phoneNumber ) ).append( "'," )
                                       .append( "'" ).append( escape( useType ) ).append( "'" )
                                       .append( ")" ).toString();
      sqlClient.insert( statement[i] );
    }
  }

  /**
   * Writes one email row per address. The column list starts with ADDRESS, so the quoted address
   * comes before the bare contact ID in VALUES.
   */
  private void saveEmails( Email[] emails, int contactID )
    throws SQLException
  {
    String[] statement = new String[emails.length];
    
    for ( int i = 0; i < emails.length; i++ )
    {
      String address  = Strings.replaceNull( emails[i].getAddress() );
      String useType  = Strings.replaceNull( emails[i].getUseType() );
      statement[i] = new StringBuffer().append( "INSERT into email ( " )
                                       .append( "ADDRESS" ).append( ", " )
                                       .append( "CONTACTID" ).append( ", " )
                                       .append( "USE_TYPE" )
                                       .append( " ) VALUES ( " )
                                       .append( "'" ).append( escape( address ) ).append( "'," )
                                       .append( contactID ).append( "," )
                                       .append( "'" ).append( escape( useType ) ).append( "'" )
                                       .append( ")" ).toString();
      sqlClient.insert( statement[i] );
    }
  }

  /**
   * Each address takes its own ID from the ADDRESS sequence, and that ID is the only link between
   * the address row and its lines.
   */
  private void saveAddresses( Address[] addresses, int contactID )
    throws SQLException
  {
    // The initial empty array is replaced on every pass by the current address's lines.
    AddressLine[] addressLines = new AddressLine[0];
    String[] statement = new String[addresses.length];
    
    for ( int i = 0; i < addresses.length; i++ )
    {
      // Each getID call returns the current value and moves the sequence on, so two addresses
      // never get the same ID from one sequence.
      int addressID   = new IDTable( sqlClient ).getID( "ADDRESS" );
      String useType  = Strings.replaceNull( addresses[i].getUseType() );
      String sortCode = Strings.replaceNull( addresses[i].getSortCode() );
      addressLines    = addresses[i].getAddressLines();
      
      statement[i] = new StringBuffer().append( "INSERT into address ( " )
                                       .append( "ADDRESSID" ).append( ", " )
                                       .append( "CONTACTID" ).append( ", " )
                                       .append( "USE_TYPE" ).append( ", " )
                                       .append( "SORT_CODE" )
                                       .append( " ) VALUES ( " )
                                       .append( addressID ).append( "," )
                                       .append( contactID ).append( "," )
                                       .append( "'" ).append( escape( useType ) ).append( "'," )
                                       .append( "'" ).append( escape( sortCode ) ).append( "'" )
                                       .append( ")" ).toString();
      sqlClient.insert( statement[i] );
      // Lines are saved after their address row, under the address ID just taken.
      saveAddressLines( addressLines, addressID );
    }
  }

  /**
   * Delegates to DescriptionTable, which skips descriptions already stored under the key.
   */
  private void saveDescriptions( Description[] descriptions, String key )
    throws SQLException
  {
     descriptionTable.insert( descriptions, key );
  }

  /**
   * Stores each line as a separate row that holds only the address ID and the line text.
   */
  private void saveAddressLines( AddressLine[] addressLines, int addressID ) 
    throws SQLException
  {
    String[] statement = new String[addressLines.length];    
    for ( int i = 0; i < addressLines.length; i++ )
    {
      String line = Strings.replaceNull( addressLines[i].getText() );
      statement[i] = new StringBuffer().append( "INSERT into address_lines ( " )
                                       .append( "ADDRESSID" ).append( ", " )
                                       .append( "LINE" )
                                       .append( " ) VALUES ( " )
                                       .append( addressID ).append( "," )
                                       .append( "'" ).append( escape( line ) ).append( "'" )
                                       .append( ")" ).toString();
      sqlClient.insert( statement[i] );
    }
  }

  /**
   * Rebuilds every contact stored under the business key. For each contact row it reads the ID,
   * name and use type, then adds phones, emails, addresses and descriptions found by that ID. If
   * no row matches, the result is an empty array.
   */
  Contact[] select( String businessKey )
    throws SQLException
  {
    Contact[] contacts = new Contact[0];
    
    String statement = new StringBuffer().append( "SELECT " ).append( "CONTACTID" )
                                         .append( ", " ).append( "NAME" ).append( ", " ).append( "USE_TYPE" ) 
                                         .append( " from contact where " ).append( "BUSINESS_KEY" ).append( " = " )
                                         .append( "'" ).append( escape( businessKey ) ).append( "'" ).toString();
    
    ResultSet results = sqlClient.select( statement );
    
    // Each contact row adds one element; ArrayUtil.addElement returns a new array that is one
    // longer.
    while( results.next() )
    {
      int contactID      = results.getInt( 1 );
      String name        = results.getString( 2 );
      String contactType = results.getString( 3 );
      Contact contact    = new Contact( name );
      contact.setUseType( contactType );
      // selectPhones, selectEmails and selectAddresses each add to the Contact they are given and
      // return that same object, so this chain fills one contact step by step.
      Contact phoneContact = selectPhones( contactID, contact );
      Contact emailContact = selectEmails( contactID, phoneContact );
      Contact addressContact = selectAddresses( contactID, emailContact );
      // Descriptions are looked up by the contact ID as text, the same key that insert used.
      addressContact.setDescriptions( descriptionTable.select( String.valueOf( contactID ) ) );
      
      contacts = (Contact[])ArrayUtil.addElement( contacts, addressContact );
    }
    
    return contacts;
  }

  /**
   * Adds one Phone for each phone row with this contact ID, setting its use type, and returns the
   * contact it was given.
   */
  private Contact selectPhones( int contactID, Contact contact )
    throws SQLException
  {    
    
    String statement = new StringBuffer().append( "SELECT " )
                                         .append( "PHONE_NUMBER" ).append( ", " ).append( "USE_TYPE" )
                                         .append( " from phone where " ).append( "CONTACTID" ).append( " = " )
                                         .append( contactID ).toString();
    
    ResultSet results = sqlClient.select( statement );
    
    while ( results.next() )
    {
      String phoneNumber = results.getString( 1 );
      String useType     = results.getString( 2 );
      
      Phone phone = new Phone( phoneNumber );
      phone.setUseType( useType );
      
      contact.addPhone( phone );
    }
    return contact;
  } 

  /**
   * Adds one Email for each email row with this contact ID, setting its use type, and returns the
   * contact it was given.
   */
  private Contact selectEmails( int contactID, Contact contact )
    throws SQLException
  {
    String statement = new StringBuffer().append( "SELECT " )  
                                         .append( "ADDRESS" ).append( ", " ).append( "USE_TYPE" ) 
                                         .append( "  from email where " ).append( "CONTACTID" ).append( " = " )
                                         .append( contactID ).toString();
                                         
    ResultSet results = sqlClient.select( statement );
    
    while ( results.next() )
    {
      String address = results.getString( 1 );
      String useType = results.getString( 2 );
      
      Email email = new Email( address );
      email.setUseType( useType );
      
      contact.addEmail( email );
    }
    return contact;
  }


  /**
   * For each address row, loads the lines first, because Address is built from its lines. It then
   * sets the use type and sort code and adds the address to the contact.
   */
  private Contact selectAddresses( int contactID, Contact contact )
    throws SQLException
  {
    AddressLine[] addressLines = new AddressLine[0];
    String statement = new StringBuffer().append( "SELECT " )
                                         .append( "ADDRESSID" ).append( ", " )
                                         .append( "USE_TYPE" ).append( ", " )
                                         .append( "SORT_CODE" )  
                                         .append( " from address where " )
                                         .append( "CONTACTID" ).append( " = " )
                                         .append( contactID ).toString();
    
    ResultSet results = sqlClient.select( statement );
    
    while ( results.next() )
    {
      int addrID      = results.getInt( 1 );
      String useType  = results.getString( 2 );
      String sortCode = results.getString( 3 );
      
      // Each address costs one extra query, which fetches its lines by the stored address ID.
      addressLines    = selectAddressLines( addrID );
      Address address = new Address( addressLines );
      address.setUseType( useType );
      address.setSortCode( sortCode );
      
      contact.addAddress( address );
    }
    
    return contact;
  }

  /**
   * Collects the text of every address_lines row with this address ID, in result order. No rows
   * gives an empty array, so an address without lines is still built.
   */
  private AddressLine[] selectAddressLines( int addressID )
    throws SQLException
  {
    AddressLine[] addressLines = new AddressLine[0];
    
    String statement = new StringBuffer().append( "SELECT " ).append( "LINE" )
                                         .append( " from address_lines where " ).append( "ADDRESSID" ).append( " = " )
                                         .append( addressID ).toString();
    
    ResultSet results = sqlClient.select( statement );
    
    while ( results.next() ) 
      addressLines = (AddressLine[])ArrayUtil.addElement( addressLines, new AddressLine( results.getString( 1 ) ) );

    return addressLines;
  }


  /**
   * Removes every contact of the business together with all rows that hang off it. Address lines
   * are reachable only through address IDs, so they are deleted first, while the address rows that
   * hold those IDs still exist.
   */
  void delete( String businessKey )
    throws SQLException
  {
    String select = new StringBuffer().append( "SELECT " ).append( "CONTACTID" )
                                      .append( " from contact where " ).append( "BUSINESS_KEY" ).append( " = " )
                                      .append( "'" ).append( escape( businessKey ) ).append( "'" ).toString();
                                      
    ResultSet results = sqlClient.select( select ); 
    
    while ( results.next() )
    {
      int contactID = results.getInt( 1 );
      
      String selectAddress = new StringBuffer().append( "SELECT " ).append( "ADDRESSID" ).append( " from address where " )
                                               .append( "CONTACTID" ).append( " = " ).append( contactID ).toString();
                                               
      // A second query runs inside the loop over contacts, listing the addresses of the current
      // contact.
      ResultSet addressResults = sqlClient.select( selectAddress );
      
      while ( addressResults.next() )
      {
        int addressID = addressResults.getInt( 1 );
        
        String addressLines = new StringBuffer().append( "DELETE from address_lines where " ).append( "ADDRESSID" ).append( " = " ) 
                                                .append( addressID ).toString();
               
        // One delete is sent for each address, removing all of that address's lines.
        sqlClient.delete( addressLines );
        
      }
      
      // Contact, email, phone and address rows all key on the contact ID and are removed together
      // once the lines are gone, then the descriptions keyed by the contact ID as text.
      String[] statement = { new StringBuffer().append( "DELETE from contact where " ).append( "CONTACTID" ).append( " = " )
                                               .append( contactID ).toString(),
                             new StringBuffer().append( "DELETE from email where " ).append( "CONTACTID" ).append( " = " )
                                               .append( contactID ).toString(),
                             new StringBuffer().append( "DELETE from phone where " ).append( "CONTACTID" ).append( " = " )
                                               .append( contactID ).toString(),
                             new StringBuffer().append( "DELETE from address where " ).append( "CONTACTID" ).append( " = " )
                                               .append( contactID ).toString() };
        
        // The four deletes are passed together as one array to execute.
        sqlClient.execute( statement );                                                 
        // Descriptions are removed by the contact ID as text, matching the key used by insert and
        // select.
        descriptionTable.delete( String.valueOf( contactID ) );
    }
    
  }

}
