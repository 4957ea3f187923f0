/*
 * Decides whether a remote host is denied by matching a host name against regular-expression
 * patterns held in an REMatcher. The match result is XORed with denyByDefault, so the same pattern
 * set denies matching hosts when the flag is false and denies every non-matching host when it is
 * true. Patterns come from the constructor or from addHost. The name matched is either a
 * forward-confirmed host name or the numeric address.
 */
package electric.common.filter;

import electric.util.match.regexp.REMatcher;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPAccessFilterList  { 

    private REMatcher hostList;
    private boolean denyByDefault;
    
    
    public IPAccessFilterList(){
        hostList = new REMatcher();
        denyByDefault = false;
    }
    
    /**
     * hosts[] contains regular expressions to be matched againt hosts names.
     * If hosts[] is empty and denyByDefault is set to false, all hosts will be allowed
     * access.
     * 
     * @param hosts is an array of regular expressions that will be matched against
     *        host names to determine if access should be allowed or denied.
     * @param denyByDefault if true, host names not matched by hosts[] are denied access
     *        and matched ones are allowed. If set to false, host names matched by
     *        hosts[] are denied access.
     */
    public IPAccessFilterList( String[] hosts, boolean denyByDefault ){
        hostList = new REMatcher();
        for( int i=0; i<hosts.length; i++ ){
            // Null entries are skipped, but a null array throws NullPointerException at
            // hosts.length.
            if( hosts[i]!=null ){
                hostList.addPattern( hosts[i] );
            }
        }
        
        setDenyByDefault( denyByDefault );
    }
    
    
    public void setDenyByDefault( boolean denyByDefault ){
        this.denyByDefault = denyByDefault;
    }
    
    public void addHost( String name ){
        hostList.addPattern( name );
    }        
    
    public boolean isAccessDenied( InetAddress host ){
        String name = getConfirmedHostName( host );
        boolean match = hostList.matches( name );
        // Example: with denyByDefault false, a matching name gives true ^ false, so it is denied;
        // with denyByDefault true, a non-matching name gives false ^ true, so it is also denied.
        return match ^ denyByDefault;
    }

    private static String getConfirmedHostName( InetAddress host ){
        String name = host.getHostName();
        String address = host.getHostAddress();
        // When reverse lookup yields no name, getHostName returns the address text, so equality
        // with the address means there is no name to confirm.
        if( name == null || name.equals( address ) ){
            return address;
        }
        try{
            // The name is used only if resolving it forward yields this same address; otherwise,
            // or on UnknownHostException, patterns are matched against the numeric address.
            InetAddress[] resolved = InetAddress.getAllByName( name );
            for( int i=0; i<resolved.length; i++ ){
                if( host.equals( resolved[i] ) ){
                    return name;
                }
            }
        }catch( UnknownHostException exception ){
        }
        return address;
    }
}
