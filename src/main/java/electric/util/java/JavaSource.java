/*
 * Collects the parts of one Java class or interface and prints them as source text. Setters record
 * package, name, supertypes, access, descriptions and imports. Fields go both into a name-keyed
 * Hashtable, used only to reject duplicate names, and into a Vector that keeps declaration order.
 * Constructors and methods live in arrays grown through ArrayUtil.addElement. write prints
 * everything in a fixed order, and when constructor generation is on it first adds generated
 * constructors to the stored state, so the class name and fields should be set before write runs.
 */
package electric.util.java;

import electric.util.array.ArrayUtil;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public final class JavaSource
{
    private String packageName;
    private String className;
    private String superclass;
    private String access;
    private boolean isInterface = false;

    private String[] interfaces = new String[0];

    private Hashtable namesToFields = new Hashtable();
    private Vector fields = new Vector();
    private JavaConstructor[] constructors = new JavaConstructor[0];
    private JavaMethod[] methods = new JavaMethod[0];

    private boolean generateAccessors;
    private boolean generateConstructors;
    private String classDescription;
    private String copywriteDescription;

    private String[] classImports = new String[0];

    
    
    public JavaSource()
    {
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName( String packageName )
    {
        this.packageName = packageName;
    }

    /**
     * The name is copied into each generated constructor when that constructor is created, so it
     * must be set before addConstructors or write runs.
     */
    public void setClass( String className )
    {
        this.className = className;
    }

    public void setSuperclass( String className )
    {
        this.superclass = className;
    }

    public void addInterface( String interfaceName )
    {
        interfaces = (String[]) ArrayUtil.addElement( interfaces, interfaceName );
    }

    public String getAccess()
    {
        return access;
    }

    public void setAccess( String access )
    {
        this.access = access;
    }

    public boolean isInterface()
    {
        return isInterface;
    }

    public void setInterface( boolean isInterface )
    {
        this.isInterface = isInterface;
    }

    public String getClassDescription()
    {
        return classDescription;
    }

    public void setClassDescription( String description )
    {
        this.classDescription = description;
    }

    public String getCopywriteDescription()
    {
        return copywriteDescription;
    }

    public void setCopywriteDescription( String description )
    {
        this.copywriteDescription = description;
    }

    public void setGenerateAccessors( boolean generate )
    {
        this.generateAccessors = generate;
    }

    public boolean isGenerateAccessors()
    {
        return generateAccessors;
    }

    public boolean isGenerateConstructors()
    {
        return generateConstructors;
    }

    public void setGenerateConstructors( boolean generate )
    {
        generateConstructors  = generate;
    }

    public void addConstructor( JavaConstructor constructor )
    {
        constructors = (JavaConstructor[]) ArrayUtil.addElement( constructors, constructor );
    }

    /**
     * Adds a public no-argument constructor and one taking every non-static field in declaration
     * order, each skipped if its signature is already present. For class Foo with fields x (int),
     * Y (static int) and s (String), the second constructor prints as Foo( int x, String s ) with
     * body this.x = x; this.s = s;.
     */
    public void addConstructors()
    {
        JavaConstructor constructor = new JavaConstructor( this.className, "public" );
        if ( !contains( constructor ) )
            addConstructor( constructor );

        // Without fields only the no-argument constructor is generated.
        if ( this.fields.isEmpty() )
            return;

        constructor = new JavaConstructor( this.className, "public" );
        for ( Iterator i = this.fields.iterator(); i.hasNext(); )
        {
            JavaField field = (JavaField)i.next();
            
            // A field counts as static when its visibility string contains "static" anywhere, e.g.
            // "private static final".
            if ( field.visibility.indexOf("static") != -1 )
                continue;

            constructor.addArgument( new JavaArgument( field.type, field.name ) );
        }

        // A constructor whose signature already exists, such as a second no-argument one when
        // all fields are static, is not added again.
        if ( !contains( constructor ) )
            addConstructor( constructor );
    }

   /**
   * Returns true if that Constructor already exists in the Class
   **/
    public boolean contains( JavaConstructor constructor )
    {
        // Linear scan over the constructors; because signatures hold only argument types, a
        // constructor with the same types but different argument names counts as present.
        for ( int i=0; i < constructors.length; i++ )
        {
			JavaConstructor theirs = constructors[i];

            if ( theirs.getSignature().equals( constructor.getSignature() ) )
                return true;
        }
        return false;
    }

    
    public void addClassImport( String className )
    {
        // Imports are printed in the order they were first added, and repeats are dropped.
        if ( !ArrayUtil.contains( className, classImports ) )
        {
            classImports = (String[]) ArrayUtil.addElement( classImports, className );
        }
    }
   

    public void addField( JavaField field )
    {
        // The duplicate check runs before either collection is updated, so a rejected field leaves
        // both the map and the list unchanged.
        if ( namesToFields.containsKey( field.name ) )
            throw new IllegalArgumentException( "Duplicate field "+field.name+" detected in class "+className+"." );

        namesToFields.put( field.name, field );
        fields.addElement( field );
    }

    public void addMethod( JavaMethod method )
    {
        methods = (JavaMethod[]) ArrayUtil.addElement( methods, method );
    }

   /**
   * Returns true if that Method already exists in the Class
   **/
    public boolean contains( JavaMethod method )
    {
        for ( int i=0; i < methods.length; i++ )
        {
			JavaMethod theirs = methods[i];

            // Matching ignores return types, so a method that differs from an existing one only in
            // return type is reported as present.
            if ( theirs.getSignature().equals( method.getSignature() ) )
                return true;
        }
        return false;
    }


    public void write( PrintWriter out )
    {
        // Runs on every call; constructors already present are not appended again.
        if ( generateConstructors )
            addConstructors();

        if ( copywriteDescription != null )
        {
            out.println( "// "+copywriteDescription );
            out.println();
        }

        // A null or whitespace-only package name omits the package statement, so the class goes in
        // the default package.
        if ( packageName != null && !packageName.trim().equals( "" ) )
        {
            out.println( "package "+packageName+";" );
            out.println();
        }

       for ( int i=0; i < classImports.length; i++ )
        {
            String importClass = classImports[ i ];
            out.println( "import "+importClass+";" );
        }

        if ( classImports.length > 0 )
            out.println();

        if ( classDescription != null )
        {
            out.println( "/**" );

            // The description is printed verbatim between the comment delimiters, so any leading
            // asterisks must be in the text itself.
            out.println(classDescription);

            out.println( "*/" );
            out.println();
        }

        if ( access != null && !access.trim().equals( "" ) )
        {
            out.print( access+" " );
        }
        if ( isInterface )
            out.print( "interface " );
        else
            out.print( "class " );
        out.print( className );

        if ( superclass != null )
            out.print( " extends "+superclass );

        if ( interfaces.length > 0 )
        {
            // A class lists its interfaces after implements and an interface lists them after
            // extends, both separated by ", ", e.g. "class Foo implements A, B".
            if  ( !isInterface)
                out.print( " implements " );
            else
                out.print( " extends " );
            for ( int i=0; i < interfaces.length; i++ )
            {
                if ( i > 0 )
                    out.print( ", " );
                out.print( interfaces[ i ] );
            }
        }

        out.println();
        out.println( "  {" );

        for ( Enumeration e = fields.elements(); e.hasMoreElements(); )
        {
            JavaField field = (JavaField)e.nextElement();
            field.writeJava( out );
        }

        // Blank lines separate sections only when something was printed before them, so a class
        // with only methods has no blank line after the opening brace.
        if ( constructors.length > 0 && !fields.isEmpty() )
            out.println();
        for ( int i=0; i < constructors.length; i++ )
        {
            if ( i > 0 )
                out.println();
            JavaConstructor constructor = constructors[i];
            constructor.writeJava( out );
        }

        if ( methods.length > 0 && (constructors.length > 0 || !fields.isEmpty()) )
            out.println();
        for ( int i=0; i < methods.length; i++ )
        {
            if ( i > 0 )
                out.println();

            JavaMethod method = methods[i];

            method.writeJava( out );
        }

        out.println( "  }" );
    }


   }
