/*
 * Holds one set of SOAP message optimization choices: tag substitution with a WSDL hash code, type
 * omission, envelope omission and href inlining, plus literal and SOAP 1.2 mode. The class also
 * holds process-wide settings that every instance can be checked against. Every setter rebuilds a
 * cached comma-separated description, and the String constructor parses that format back. The
 * String constructor and getSOAPOptimizations(String) turn that description back into an instance.
 * A static gate must open through enable() before the static set*Enabled methods may run, and
 * disable() closes it for good. Those static setters also update the shared CONFIGURED instance
 * (and DEFAULT for type omission). Instances are read from and written to an element's tag, href
 * and env attributes. checkOptimizations compares the carried hash code with the one derived from
 * a WSDL.
 */
package electric.soap;

import electric.glue.IGLUELoggingConstants;
import electric.soap.wsdl.WSDLTagData;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * The SOAPOptimizations class is a licensed GLUE Professional Edition
 * feature that provides access to several optimizations of SOAP messages:
 * tag substitution, type omission, envelope omission and href inlining.
 */
public final class SOAPOptimizations implements IGLUELoggingConstants
{
   /**
    * Records whether the SOAP optimizations feature has been enabled.
    */
    private static boolean optimizationsEnabled;
    
    /**
     * Records whether the SOAP optimizations feature may still be enabled.
     * Once it has been disabled, future attempts to enable it fail.
     */
    private static boolean allowEnable = true;
    
    
    /**
     * Default SOAP optimizations instance.
     */
    public static final SOAPOptimizations DEFAULT = new SOAPOptimizations();
    
    /** SOAP optimizations instance for enabling no optimizations. */
    public static final SOAPOptimizations NONE = new SOAPOptimizations();
    
    
    /** A SOAP optimizations object representing the configured options.
     */
    public static final SOAPOptimizations CONFIGURED = new SOAPOptimizations();
    
    /**
     * Globally enabled server-side optimizations.
     */
    private static boolean tagSubstitutionEnabled;
    /**
     * Like tagSubstitutionEnabled, these flags are process-wide and change only through the static
     * setters or disableAllOptimizations. stripDisabled and getServerSideSOAPOptimizations read
     * them to limit what an instance may use.
     */
    private static boolean typeOmissionEnabled;
    private static boolean envelopeOmissionEnabled;
    private static boolean hrefInliningEnabled;
    
   /**
    * Indicates if tag substitution was used instead of tag names.
    */
    private boolean tagSubstitution;
    
   /**
    * Indicates if type attributes are omitted.
    */
    private boolean typeOmission;
    
   /**
    * Indicates if the SOAP envelope has been omitted altogether in responses.
    */
    private boolean envelopeOmission;
    
   /**
    * Indicates if href references have been moved inline into the response
    * SOAP message.
    */
    private boolean hrefInlining;
    
    /** Indicates if we are in SOAP 1.2 mode. */
    private boolean isSoap12 = false;
    
    /** Indicates if this was a literal call. */
    private boolean isLiteral = false;
    
   /**
    * Stores the hash code of the WSDL file mapped by this optimization
    * object.
    */
    private long hashCode;
    
   /**
    * A cached description of the options so at most one string is computed
    * for each call to setXXX.
    */
    private String description;


   /**
    * Constructs a new, defaulted SOAPOptimizations object with all
    * optimizations disabled.
    */
    public SOAPOptimizations()
    {}
    
    
   /**
    * Constructs a new SOAPOptimizations instance, copying the state from the
    * specified instance.
    *
    * @param optimizations the SOAP optimizations object to copy.
    */
    public SOAPOptimizations( SOAPOptimizations optimizations )
    {
       // Copies every field, including the cached description, so the copy needs no
       // updateDescription call and starts with exactly the source's description string.
       tagSubstitution = optimizations.tagSubstitution;
       typeOmission    = optimizations.typeOmission;
       envelopeOmission = optimizations.envelopeOmission;
       hrefInlining     = optimizations.hrefInlining;
       
       hashCode         = optimizations.hashCode;
     
       description = optimizations.description;

       isLiteral = optimizations.isLiteral;
       isSoap12  = optimizations.isSoap12;
    }

    
   /**
    * Constructs a new SOAPOptimizations instance, assuming a description
    * of the format returned by getDescription().
    *
    * @param description the optimization description string.
    */
    public SOAPOptimizations( String description )
    {
        // Each option is found by a plain substring search, so the order of entries does not
        // matter. For example, "href,tag=42,env" yields href inlining, tag substitution with hash
        // code 42, and envelope omission.
        int tagIndex = description.indexOf( "tag" );
        if( tagIndex != -1 )
        {
           // skip "tag=" and read the hash code, which may be negative
           tagIndex += 4;
           
           StringBuffer buffer = new StringBuffer();
           
           // A leading minus and the digits are collected until the first other character or the
           // end of the string. In "tag=-42,env" the loop stops at the comma with "-42" in the buffer.
           while( tagIndex < description.length() )
           {
              char c = description.charAt( tagIndex++ );
              
              if( !Character.isDigit( c ) && !( c == '-' && buffer.length() == 0 ) )
                 break;
              
              buffer.append( c );
           }
           
           // If no digit follows "tag=", the empty buffer makes Long.parseLong throw
           // NumberFormatException and no instance is produced.
           hashCode = Long.parseLong( buffer.toString() );
           setTagSubstitution( true );
        }
        
        if( description.indexOf( "env" ) != -1 )
        {
           setEnvelopeOmission( true );
        }
        
        if( description.indexOf( "href" ) != -1 )
        {
           setHrefInlining( true );
        }
        
        // Type omission is never written into a description, so it is taken from the process-wide
        // setting rather than from the string.
        if( SOAPOptimizations.typeOmissionEnabled )
        {
           setTypeOmission( true );
        }
        
        if( description.indexOf( "lit" ) != -1 )
        {
           setLiteral( true );
        }
        
        if( description.indexOf( "soap12" ) != -1 )
        {
           setSoap12( true );
        }
        
        // A string with no recognized option leaves the description null.
        updateDescription();
    }
    
    
   /**
    * Constructs a new SOAPOptimizations instance, copying the state from the
    * specified instance and using the provided hash code instead.
    *
    * @param optimizations the SOAP optimizations object to copy.
    * @param hashCode the hash code with which to populate the new instance.
    */
    public SOAPOptimizations( SOAPOptimizations optimizations, long hashCode )
    {
       // The four optimization flags and the literal and SOAP 1.2 flags are copied before the new
       // hash code is stored. The description is then rebuilt so a tag entry carries the new
       // value: a source with tag substitution and hash 7, copied with 9, describes itself as
       // "tag=9".
       tagSubstitution = optimizations.tagSubstitution;
       typeOmission    = optimizations.typeOmission;
       envelopeOmission = optimizations.envelopeOmission;
       hrefInlining     = optimizations.hrefInlining;
       
       isLiteral = optimizations.isLiteral;
       isSoap12  = optimizations.isSoap12;
       
       this.hashCode = hashCode;
       updateDescription();
    }
    
    
   /**
    * Returns this instance as a string.
    *
    * @see Object.toString
    */
    public String toString()
    {
        // With tag substitution, hash code 42 and envelope omission, this prints
        // "SOAPOptimizations( tag=42,env, hashCode=42 )". With no described option, the
        // description part prints as null.
        return "SOAPOptimizations( " + getDescription() +
              ", hashCode=" + hashCode + " )";
    }
    

   /**
    * This method returns true if any optimizations are enabled for this
    * decription.
    *
    * @return True if optimizations are enabled.
    */
    public boolean hasOptimizations()
    {
       // Only the three options that writeSOAPOptimizations puts on the element count. Type
       // omission, literal mode and SOAP 1.2 mode alone give false.
       return tagSubstitution || hrefInlining || envelopeOmission;
    }

    

   /**
    * Sets whether tag substitution is enabled.
    *
    * @param flag if true, tag substitution optimizations are enabled.
    */
    public void setTagSubstitution( boolean flag )
    {
       tagSubstitution = flag;
       
       // Every setter rebuilds the description at once, so getDescription reflects each change
       // made through a setter.
       updateDescription();
    }
    
    
   /**
    * Returns whether tag substitution is enabled.
    *
    * @return True if tag substitution is enabled.
    */
    public boolean getTagSubstitution()
    {
       return tagSubstitution;
    }


   /**
    * Sets whether href inlining is enabled.
    *
    * @param flag if true, href inlining optimizations are enabled.
    */
    public void setHrefInlining( boolean flag )
    {
       hrefInlining = flag;
       
       updateDescription();
    }
    
    
   /**
    * Returns whether href inlining is enabled.
    *
    * @return True if href inlining is enabled.
    */
    public boolean getHrefInlining()
    {
       return hrefInlining;
    }


   /**
    * Sets whether envelope omission is enabled.
    *
    * @param flag if true, envelope omission optimizations are enabled.
    */
    public void setEnvelopeOmission( boolean flag )
    {
       envelopeOmission = flag;
       
       updateDescription();
    }
    
    
   /**
    * Returns whether envelope omission is enabled.
    *
    * @return True if envelope omission is enabled.
    */
    public boolean getEnvelopeOmission()
    {
       return envelopeOmission;
    }

    
   /**
    * Returns true if SOAP 1.2 mode has been enabled.
    *
    * @return the soap12 flag.
    */
    public boolean isSoap12()
    {
        return isSoap12;
    }

    
   /**
    * Sets whether SOAP 1.2 mode has been enabled.
    * 
    * @param soap12 the soap12 flag.
    */
    public void setSoap12( boolean soap12 )
    {
        isSoap12 = soap12;
        updateDescription();
    }

    
   /**
    * Enables or disables type omission.
    *
    * @param flag if true, type omission optimizations are enabled.
    */
    public void setTypeOmission( boolean flag )
    {
       typeOmission = flag;
       
       updateDescription();
    }
    
    
   /**
    * Gets whether type omission is enabled.
    *
    * @return flag True if type omission optimizations are enabled.
    */
    public boolean getTypeOmission()
    {
       return typeOmission;
    }
    
    
   /**
    * Clears all the optimizations flags.
    */
    public void clearOptimizations()
    {
       // Literal mode, SOAP 1.2 mode and the hash code are kept; only the four optimization flags
       // are reset before the description is rebuilt.
       tagSubstitution = false;
       typeOmission = false;
       envelopeOmission = false;
       hrefInlining = false;
       
       updateDescription();
    }


   /**
    * Returns a description of the optimization that has been set.
    *
    * @return The description.
    */
    public String getDescription()
    {
        // Returns the cached string without computing anything. It is null when none of href, tag,
        // env, lit or soap12 is set.
        return description;
    }

    
   /**
    * Updates the cached description.
    */
    private synchronized void updateDescription()
    {
        // Resetting to null lets append start a fresh list. Entries are always added in the order
        // href, tag, env, lit, soap12, giving for example "href,tag=42,env,lit". The String
        // constructor accepts them in any order.
        this.description = null;
        
        if( hrefInlining )
           append( "href" );
        
        if( tagSubstitution )
           append( "tag=" + hashCode );
        
        if( envelopeOmission )
           append( "env" );
        
        if( isLiteral )
           append( "lit" );
        
        if( isSoap12 )
           append( "soap12" );
     }
        
     
    /**
     * The first entry becomes the whole description, and later entries are joined with a comma, so
     * "href" followed by "env" gives "href,env".
     */
    private void append( String string )
    {
       if( description == null )
          description = string;
       else
          description += "," + string;
    }

    
   /**
    * Gets the hashCode value under consideration.
    *
    * @return The hash code.
    */
    public long getHashCode()
    {
       return hashCode;
    }
    

   /**
    * Sets the hashCode value under consideration.
    *
    * @param hashCode The hash code to set.
    */
    public void setHashCode( long hashCode )
    {
       // The description is rebuilt because it embeds the hash code whenever tag substitution is
       // on.
       this.hashCode = hashCode;
       updateDescription();
    }
    
   /**
    * Enables the SOAP optimizations feature if available.
    *
    * @throws IllegalStateException if the feature has been disabled.
    */
    public static void enable()
    {
       // Returns early once the feature is on. If Enabler.enable() returned false earlier, the
       // flag stayed false and this call asks again.
       if( SOAPOptimizations.optimizationsEnabled )
          return;
       
       // disable() clears allowEnable permanently, so after it every call that gets past the first
       // check throws here.
       if( !allowEnable )
          throw new IllegalStateException(
                "SOAP Optimizations cannot be enabled " +
                "once it is disabled" );
       
       // The feature is on only when Enabler.enable() returns true.
       SOAPOptimizations.optimizationsEnabled = Enabler.enable();
    }
    
    
   /**
    * Checks whether the SOAP Optimizations feature has been enabled in this
    * runtime.
    *
    * @return True if the optimizations feature has been enabled.
    */
    public static boolean isEnabled()
    {
        return optimizationsEnabled;
    }
    
    
    /**
     * Checks whether SOAP Optimizations is enabled and throws an exception
     * if it is not.
     *
     * @throws IllegalArgumentException if optimizations are not enabled.
     */
    private static void checkOptimizationsEnabled()
       throws IllegalArgumentException
    {
       // Guards every static set*Enabled method, so enable() must have succeeded before any global
       // option can be changed, even when switching one off.
       if( !optimizationsEnabled )
       {
          throw new IllegalArgumentException( "optimizations are not " +
                "enabled. this feature is available only in GLUE " +
                "Professional" );
       }
    }
    
    
   /**
    * Disables support for the SOAP optimizations feature.
    */
    public static void disable()
    {
       // Clearing allowEnable makes this final for the runtime. The global option flags and the
       // CONFIGURED and DEFAULT instances are left as they were.
       SOAPOptimizations.optimizationsEnabled = false;
       SOAPOptimizations.allowEnable = false;
       
       Log.log( WARNING_EVENT, "SOAP Optimizations feature disabled" );
    }

    
   /**
    * Enables or disables the tag substitution service-side optimization
    * for services deployed in this environment.
    *
    * @param flag If true, tag substitution is enabled.
    */
    public static void setTagSubstitutionEnabled( boolean flag )
    {
       // The global flag and the shared CONFIGURED instance are updated together so they stay in
       // step.
       checkOptimizationsEnabled();
       
       SOAPOptimizations.tagSubstitutionEnabled = flag;
       SOAPOptimizations.CONFIGURED.setTagSubstitution( flag );
    }
    
    
    /**
     * Returns true if the service-side tag substitution feature is enabled.
     *
     * @return True if the tag substitution optimization is enabled.
     */
    public static boolean isTagSubstitutionEnabled()
    {
       return tagSubstitutionEnabled;
    }
    
    
    /**
     * Enables (or disables) the type omission service-side optimization.
     *
     * @param flag True if the type omission optimization is to be enabled.
     */
    public static void setTypeOmissionEnabled( boolean flag )
    {
       checkOptimizationsEnabled();
       
       SOAPOptimizations.typeOmissionEnabled = flag;
       SOAPOptimizations.CONFIGURED.setTypeOmission( flag );
       // Type omission is the only option also mirrored into DEFAULT, the instance returned for a
       // null description string. Callers that pass no description therefore see it too.
       SOAPOptimizations.DEFAULT.setTypeOmission ( flag );
    }
    
    
   /**
    * Returns true if the type omission optimization is enabled.
    * @return True if the type omission optimization is enabled.
    */
    public static boolean isTypeOmissionEnabled()
    {
       return typeOmissionEnabled;
    }

    
   /**
    * Enables or disables the envelope omission service-side optimization.
    *
    * @param flag True if the envelope omission optimization is to be enabled.
    */
    public static void setEnvelopeOmissionEnabled( boolean flag )
    {
       checkOptimizationsEnabled();
       
       SOAPOptimizations.envelopeOmissionEnabled = flag;
       SOAPOptimizations.CONFIGURED.setEnvelopeOmission( flag );
    }


   /**
    * Returns true if the envelope omission optimization is enabled.
    *
    * @return True if the envelope omission optimization is enabled.
    */
    public static boolean isEnvelopeOmissionEnabled()
    {
       return envelopeOmissionEnabled;
    }
    
    
   /**
    * Enables or disables the href inlining service-side optimization.
    *
    * @param flag True if the href inlining optimization is to be enabled.
    */
    public static void setHrefInliningEnabled( boolean flag )
    {
       checkOptimizationsEnabled();
       
       SOAPOptimizations.hrefInliningEnabled = flag;
       SOAPOptimizations.CONFIGURED.setHrefInlining( flag );
    }
    
    
   /**
    * Returns true if the href inlining optimization is enabled.
    *
    * @return True if the href inlining optimization is enabled.
    */
    public static boolean isHrefInliningEnabled()
    {
       return hrefInliningEnabled;
    }
    
    
    /**
     * Returns true if in 'literal' mode.
     *
     * @return the literal mode flag.
     */
    public boolean isLiteral()
    {
        return isLiteral;
    }


    /**
     * Sets whether in 'literal' mode.
     * @param literal the literal mode flag to set.
     */
    public void setLiteral(boolean literal)
    {
        isLiteral = literal;
        updateDescription();
    }


   /**
    * Returns true if any of the tag substitution, envelope omission or
    * href inlining optimizations is enabled on the server.
    *
    * @return True if any server-side optimization is enabled.
    */
    public static boolean hasServerSideOptimizationsEnabled()
    {
       // Type omission is not counted here. With only type omission on,
       // getServerSideSOAPOptimizations returns null.
       return
          tagSubstitutionEnabled ||
          envelopeOmissionEnabled ||
          hrefInliningEnabled;
    }
    
    
   /**
    * Disables all server-side optimizations.
    */
    public static void disableAllOptimizations()
    {
       tagSubstitutionEnabled = false;
       typeOmissionEnabled    = false;
       envelopeOmissionEnabled = false;
       hrefInliningEnabled = false;
       
       // The shared instances are cleared so they match the reset flags. DEFAULT needs this
       // because setTypeOmissionEnabled may have set its type omission.
       SOAPOptimizations.CONFIGURED.clearOptimizations();
       
       SOAPOptimizations.DEFAULT.clearOptimizations();
    }
    
    
   /**
    * Strips out optimization flags that are not enabled (server-side)
    * globally.
    */
    public void stripDisabled()
    {
       // Each per-instance flag survives only if its global counterpart is on. Dropping tag
       // substitution also resets the hash code to 0.
       if( !tagSubstitutionEnabled )
       {
          tagSubstitution = false;
          hashCode = 0;
       }
       
       if( !typeOmissionEnabled )
       {
          typeOmission = false;
       }
       
       if( !envelopeOmissionEnabled )
       {
          envelopeOmission = false;
       }
       
       if( !hrefInliningEnabled )
       {
          hrefInlining = false;
       }
       
       updateDescription();
    }

    
   /**
    * Constructs a new SOAP optimization object that represents the specified
    * optimizations, which are parsed from the given string using
    * SOAPOptimizations( String ).
    *
    * @param description the optimization description string.
    *
    * @return the optimization description for the given string, or DEFAULT
    *    if the string is null.
    */
    public static SOAPOptimizations getSOAPOptimizations( String description )
    {
       // A null string returns the shared DEFAULT instance itself rather than a new object, so
       // changes to the result affect every later null lookup.
       if( description == null )
          return DEFAULT;
       else
          return new SOAPOptimizations( description );
    }
    
    

   /**
    * Creates a new optimization object based on the specified data
    * from the 'optimize' element.
    *
    * @return A SOAPOptimizations instance initialized by the flag
    *    values from the specified element.
    */
    public static SOAPOptimizations getSOAPOptimizations(
          Element optimizationsElement )
    {
       // Each attribute is read with false as the default, so a missing attribute leaves its
       // option off. Hash code, type omission, literal and SOAP 1.2 mode are not read from the
       // element and keep their defaults.
       SOAPOptimizations optimizations = new SOAPOptimizations();
       
       boolean tag =
          Strings.getBoolean(
             DomUtils.getAttributeValue( optimizationsElement, "tag" ),
             false );
       
       if( tag )
       {
          optimizations.setTagSubstitution( true );
       }
       
       boolean href =
          Strings.getBoolean(
             DomUtils.getAttributeValue( optimizationsElement, "href" ),
             false );
       
       if( href )
       {
          optimizations.setHrefInlining( true );
       }
       
       boolean env =
          Strings.getBoolean(
             DomUtils.getAttributeValue( optimizationsElement, "env" ),
             false );
       
       if( env )
       {
          optimizations.setEnvelopeOmission( true );
       }
       
       return optimizations;
    }
    

   /**
    * Returns a server-side SOAP optimizations instance that represent the
    * optimiazations enabled on the server, and returns null if no server-
    * side optimizations are in use.
    *
    * @return a SOAP optimizations instance.
    */
    public static SOAPOptimizations getServerSideSOAPOptimizations()
    {
       if( !hasServerSideOptimizationsEnabled() )
          return null;
       
       // Builds a new instance on each call from the three global flags. Type omission is not
       // included and the hash code stays 0.
       SOAPOptimizations optimizations = new SOAPOptimizations();
       
       if( isTagSubstitutionEnabled() )
          optimizations.setTagSubstitution( true );
       
       if( isHrefInliningEnabled() )
          optimizations.setHrefInlining( true );
       
       if( isEnvelopeOmissionEnabled() )
          optimizations.setEnvelopeOmission( true );
       
       return optimizations;
    }


   /**
    * Writes the optimizations to the specified Element.
    * @param optimizationsElement the Element to write to.
    */
    public void writeSOAPOptimizations( Element optimizationsElement )
    {
       // Only options that are on are written, each with the value "1". An absent attribute
       // therefore means the option is off when the element is read back.
       if( getTagSubstitution() )
          optimizationsElement.setAttribute( "tag", "1" );
       
       if( getHrefInlining() )
          optimizationsElement.setAttribute( "href", "1" );
       
       if( getEnvelopeOmission() )
          optimizationsElement.setAttribute( "env", "1" );
    }
    

   /**
    * Checks whether the specified SOAP optimizations refer to the hash code
    * of the given WSDL, and throws a SOAPException if the optimization
    * contains a hash code with the tag substitution flag enabled and the
    * WSDL hash code is different.
    *
    * @param optimizations the SOAPOptimizations to check.
    * @param wsdl The WSDL used when building the client bindings.
    *
    * @throws SOAPException if the response optimizations used tag substitution
    *    and the hash code of the WSDL used to generate that tag substitution
    *    is different from the hash code of the provided WSDL.
    */
    public static void checkOptimizations(
          SOAPOptimizations optimizations,
          WSDL wsdl )
       throws SOAPException
    {
       // check whether tag replacement was used for this response
       if( !optimizations.getTagSubstitution() )
          return;
       
       // actualHash is what the optimizations carry, and desiredHash is derived from the tag data
       // of the given WSDL. Any difference means tags were substituted against a different WSDL.
       long actualHash = optimizations.getHashCode();
       long desiredHash = WSDLTagData.getTagData( wsdl ).getHashCode();
       
       if( actualHash != desiredHash )
       {
          throw new SOAPException( "client WSDL does not match " +
                "server WSDL: reload WSDL or disable tag " +
                "substitution on the server" );
       }
    }
}
