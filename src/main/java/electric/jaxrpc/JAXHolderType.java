package electric.jaxrpc;

import electric.holder.IHolderType;
import electric.util.java.JavaArgument;
import electric.util.java.JavaConstructor;
import electric.util.java.JavaField;
import electric.util.java.JavaSource;
import electric.util.reflect.Wrappers;
import electric.util.string.Strings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Date;

import javax.xml.rpc.holders.Holder;

/**
 * provide holder class information for JAX-RPC encoding
 */

public class JAXHolderType implements IHolderType
{    
    /**
     * Any class implementing javax.xml.rpc.holders.Holder counts as a holder.
     */
    public boolean isHolder( Class clazz )
    {
        return Holder.class.isAssignableFrom( clazz );
    }
    
    public boolean isOut( Class holderClazz )
    {
        return false;
    }
    
    /**
     * Every holder is treated as in-out; no class is ever reported as a pure out holder.
     */
    public boolean isInOut( Class holderClazz )
    {
        return Holder.class.isAssignableFrom( holderClazz );
    }
    
    /**
     * get the Field object containing the holder value
     * @param holderClazz the holder class
     * @return the Field object for the field containing the holder value, for example electric.holder.IntHolder.value
     * @throws NoSuchFieldException if this class does not contain a field that can contain a holder value
     */
    
    public Field getField( Class holderClazz ) throws java.lang.NoSuchFieldException
    {
        // Class.getField sees only public fields, including inherited ones. A holder without a
        // public field named value throws NoSuchFieldException.
        return holderClazz.getField( "value" );
    }
    
    /**
     * get the java holder class name for an out parameter of this type
     * @return java class name, for example electric.holder.IntHolder, or null if there is no out holder class for this type
     */
    
    public String getOutHolderClassName( String typeClassName )
    {
        return null;
    }
    
    /**
     * get the java holder class name for an in out parameter of this type
     * @return java class name, for example javax.xml.rpc.holders.IntHolder
     */
    
    public String getInOutHolderClassName( String typeClassName )
    {
        return getHolderClassPrefix( typeClassName ) + "Holder";
    }
    
    /**
     * Builds the holder name without the trailing Holder suffix. For example, int[] gives depth 1
     * and, with int capitalized to Int, javax.xml.rpc.holders.ArrayOfInt; the caller then appends
     * Holder.
     */
    private static String getHolderClassPrefix( String className )
    {
        int     holderArrayDepth = 0;
        
        // Strips one trailing [] per loop and counts it. For example, int[][] leaves int with
        // depth 2.
        for ( ; className.endsWith( "[]" ) ; holderArrayDepth++ )
            className = className.substring( 0, className.length() - 2 );
        
        String      holderPackage = null;
        String      holderClassName = null;
        
        // String gets its holder in the javax.xml.rpc.holders package, like the primitives.
        if ( className.equals( "java.lang.String" ) )
        {
            holderPackage = "javax.xml.rpc.holders";
            holderClassName = "String";
        }
        else
        {
            if ( Wrappers.getPrimitiveClass( className ) != null )
            {
                holderPackage = "javax.xml.rpc.holders";
                holderClassName = Strings.getCapitalized( className );            
            }
            else
            {
                // Other non-primitive types get their holder in a holders subpackage of the type's
                // own package.
                holderPackage = Strings.getJavaPackage( className ) + ".holders";
                holderClassName = Strings.getLocalJavaName( className );            
            }
        }
        
        // Each array dimension adds one ArrayOf prefix.
        for ( int i = 0; i < holderArrayDepth; i++ )
            holderClassName = "ArrayOf" + holderClassName;
        
        return holderPackage == null ? holderClassName : holderPackage + "." + holderClassName;
    }
    
    /**
     * get java code for an out holder class for the type class name, if applicable
     * @return java class source, or null if there is no holder class for this type
     */
    
    public String getOutHolderJava( String typeClassName )
    {
        return null;
    }
    
    /**
     * get java code for an inOut holder class for the type class name, if applicable
     * @return java class source, or null if there is no holder class for this type
     */
    
    public String getInOutHolderJava( String typeClassName )
    {
        // Package and simple name are split back out of the in-out holder name, so the generated
        // source declares exactly the class getInOutHolderClassName reports.
        String holderClassName = getInOutHolderClassName(typeClassName);
        String simpleHolderClassName = Strings.getLocalJavaName(holderClassName);
        String holderClassPackageName = Strings.getJavaPackage(holderClassName);
        
        JavaSource java = new JavaSource();
        // The header embeds the current time, so output for the same type differs between runs.
        java.setCopywriteDescription( "Generated by GLUE/holder on " + new Date() );
        java.setPackageName( holderClassPackageName );
        java.addClassImport("javax.xml.rpc.holders.Holder");
        java.setAccess( "public final" );
        java.setClass( simpleHolderClassName );
        java.addInterface( "Holder" );
        java.addField( new JavaField( "public", typeClassName, "value", null ) );

        // Two constructors are generated: a no-argument one, and one taking the initial value.
        JavaConstructor constructor = new JavaConstructor( simpleHolderClassName, "public" );
        java.addConstructor( constructor );
        
        constructor = new JavaConstructor( simpleHolderClassName, "public" );
        constructor.addArgument( new JavaArgument( typeClassName, "value" ) );
        java.addConstructor( constructor );
        
        StringWriter    stringWriter = new StringWriter();
        PrintWriter     printWriter = new PrintWriter( stringWriter );
        
        java.write( printWriter );
        
        return stringWriter.toString();
    }
}
