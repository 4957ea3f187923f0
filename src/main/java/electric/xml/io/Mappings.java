/*
 * Keeps a tree of Java-to-XML type mappings, each node able to fall back to its parent, holding
 * class mappings, two-way package/namespace tables and per-encoding Namespaces objects. Class
 * loading runs startup(), which builds a shared default instance, gives it a primary namespace
 * prefix and fills it from the standard map files and then the user map path. Map files are parsed
 * by MapFileParser into this object once with no encoding style and once for each known style.
 * Lookups check local entries first and then the parent, and the namespace helpers turn between
 * package names and prefixed namespaces so that derived names round-trip.
 */
package electric.xml.io;

import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.log.Log;
import electric.util.path.PathUtil;
import electric.util.product.Product;
import electric.util.string.Strings;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.config.IEXMLConfigConstants;
import electric.xml.io.mapping.ILoaderConstants;
import electric.xml.io.mapping.MapFile;
import electric.xml.io.mapping.MapFileLoader;
import electric.xml.io.mapping.MapFileParser;
import electric.xml.io.model.All;
import electric.xml.io.schema.EncodingMismatchException;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * The Mappings class manages Java to SOAP mappings.
 *
 */
public final class Mappings
        implements ILoaderConstants, IEXMLLoggingConstants, IEXMLConfigConstants, ISchemaConstants {
    /**
     * Kept in step with packageToNamespace: mapPackage and every unmap method change both tables
     * together.
     */
    private final Hashtable namespaceToPackage = new Hashtable();
    private final Hashtable packageToNamespace = new Hashtable();
    private final MapFileParser mapFileParser = new MapFileParser();
    /**
     * Lower-cased, slash-normalized paths of map files already read; readMapping uses it to skip
     * repeats, and clear() empties it so files can be read again.
     */
    private final Vector mapFilePaths = new Vector();
    /**
     * Shared by every instance, so all of them load map files through one loader.
     */
    private static final MapFileLoader mapFileLoader = new MapFileLoader();
    /**
     * Guards startup() so the default instance is built at most once per class load.
     */
    private static boolean started = false;
    /**
     * Each entry gets its own Namespaces in setNamespaces, its own parse pass in readMapping and
     * its own copy of every class mapping in mapClass.
     */
    private static String[] encodingStyles = new String[]{
            "", "http://schemas.xmlsoap.org/soap/encoding/", "http://www.w3.org/2003/05/soap-encoding"
    };
    /**
     * Lookups that find nothing locally go on to this instance; null ends the chain.
     */
    private Mappings parent;
    /**
     *  mapping for java class (qualified) => (namespace, local name)
     */
    private Mapping[] mappings = new Mapping[0];
    /**
     * When set, getPackage returns it for any namespace without an explicit mapping, before the
     * understood prefixes are tried.
     */
    private String defaultPackage;
    /**
     * Built by setNamespaces; maps each entry of encodingStyles to its own Namespaces object.
     */
    private Hashtable encodingToNamespaces = new Hashtable();
    /**
     * Null for an instance made by the no-argument constructor until setNamespaces runs.
     */
    private Namespaces defaultNamespaces;
    /**
     * Set by startup() before its map files are read, because readDefaultMappings writes into
     * getDefault().
     */
    private static Mappings defaultMappings;
    /**
     * determines the package (and) hence the namespace for which a soap object is mapped
     */
    private int primaryNamespacePrefixIndex; // index into understoodNamespacePrefixes
    /**
     * Prefixes tried in order by getPackage; the entry at primaryNamespacePrefixIndex is used to
     * derive namespaces in getNamespace and mapClass.
     */
    private String[] understoodNamespacePrefixes;

    static {
        try {
            // Runs when the class is first loaded, so getDefault() is ready before any caller uses
            // it; failures are only printed.
            Mappings.startup();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates mappings with no parent and no understood namespace prefixes.
     */
    public Mappings() {
        // Namespaces are not built here, so a caller such as startup() must call setNamespaces
        // before encoding lookups return non-null.
        this.parent = null;
        this.primaryNamespacePrefixIndex = -1;
        this.understoodNamespacePrefixes = new String[0];
    }

    /**
     * Builds fresh Namespaces for this node and copies the parent's prefixes and primary index, so
     * this node derives the same namespaces as its parent.
     */
    public Mappings(Mappings parent) {
        this.parent = parent;
        setNamespaces();

        if (this.parent != null) {
            String[] parentPrefixes = this.parent.getUnderstoodNamespacePrefixes();
            this.understoodNamespacePrefixes = new String[parentPrefixes.length];
            // Copying into a new array keeps prefix changes on this node from reaching the
            // parent's array.
            System.arraycopy(parentPrefixes, 0, understoodNamespacePrefixes, 0, understoodNamespacePrefixes.length);

            this.primaryNamespacePrefixIndex = this.parent.getPrimaryPrefixIndex();
        } else {
            this.primaryNamespacePrefixIndex = -1;
            this.understoodNamespacePrefixes = new String[0];
        }
    }

    /**
     * Also reads the map files named by the context's "electric.mappings" property into this node,
     * not into the default.
     */
    public Mappings(Context context, Mappings parent) {
        this(parent);
        if (context != null) {
            String userMapPath = context.getStringProperty("electric.mappings");
            if (userMapPath != null) {
                try {
                    // Read failures are printed and construction goes on, so the node still exists
                    // with whatever mappings were read.
                    readMappings(userMapPath);
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (org.xml.sax.SAXException ex) {
                    ex.printStackTrace();
                } catch (javax.xml.parsers.ParserConfigurationException ex) {
                    ex.printStackTrace();
                }
            }

            // Registers this node on the context under "serviceMappings".
            context.setProperty("serviceMappings", this);
        }
    }

    /**
     * A null or unknown style falls back to defaultNamespaces; only styles in encodingStyles have
     * their own entry.
     */
    public Namespaces getNamespacesForEncoding(String encodingStyle) {
        if (encodingStyle == null) return defaultNamespaces;

        Namespaces namespaces = (Namespaces) encodingToNamespaces.get(encodingStyle);
        if (namespaces == null) {
            namespaces = defaultNamespaces;
        }
        return namespaces;
    }

    public synchronized static void startup()
            throws SAXException, ParserConfigurationException, IOException {
        // started is set before the work, so later calls return at once.
        if (started) return;
        started = true;

        defaultMappings = new Mappings();
        // Needed because the no-argument constructor leaves the namespaces unset.
        defaultMappings.setNamespaces();
        // Gives the default a primary prefix before any file is read, since mapClass and
        // getNamespace derive namespaces from it.
        defaultMappings.addUnderstoodNamespacePrefix(SchemaProperties.getTmePackage(), true);
        defaultMappings.readMappings();
    }

    public static Mappings getDefault() {
        return defaultMappings;
    }

    public void setParent(Mappings parent) {
        this.parent = parent;
    }

    public Mappings getParent() {
        return parent;
    }

    private String[] getUnderstoodNamespacePrefixes() {
        return understoodNamespacePrefixes;
    }

    private int getPrimaryPrefixIndex() {
        return primaryNamespacePrefixIndex;
    }

    /**
     * Replaces both the default Namespaces and every per-style Namespaces, so clear() calls it to
     * drop all schema state built earlier.
     */
    private void setNamespaces() {
        defaultNamespaces = new Namespaces(this);
        defaultNamespaces.setMappingNamespaces(true);
        Product.startup();
        // Product.startup() runs first, before the default schema version is read from
        // SchemaProperties.
        defaultNamespaces.setVersion(SchemaProperties.getDefaultSchema());
        defaultNamespaces.initialize();

        String defaultSchema = SchemaProperties.getDefaultSchema();
        for (int i = 0; i < encodingStyles.length; i++) {
            Namespaces encodingStyleNamespaces = new Namespaces(this, defaultSchema, encodingStyles[i]);
            encodingStyleNamespaces.setMappingNamespaces(true);
            encodingToNamespaces.put(encodingStyles[i], encodingStyleNamespaces);
        }
    }

    /**
     * Clears all cached mappings and resets the namespaces; the default mappings
     * reload the standard map files afterwards.
     *
     * @exception SAXException
     * @exception ParserConfigurationException
     * @exception IOException
     */
    public synchronized void clear()
            throws SAXException, ParserConfigurationException, IOException, SchemaException {
        // Resets this node only; the parent and any child nodes keep their mappings.
        if (Log.isLogging(MAPPING_EVENT))
            Log.log(MAPPING_EVENT, "clearing cached mappings");

        // clears package/namespace mappings and the list of map files already read
        namespaceToPackage.clear();
        packageToNamespace.clear();
        mapFilePaths.clear();

        defaultPackage = null;
        // Makes the TME package the primary prefix again, as startup() does.
        addUnderstoodNamespacePrefix(SchemaProperties.getTmePackage(), true);
        mappings = new Mapping[0];

        setNamespaces();

        // Only the shared default reloads the standard map files; other nodes stay empty until
        // files are read into them again.
        if (this == getDefault()) {
            Mappings.readDefaultMappings();
        }
    }

    /**
     * readMappings
     *
     * @exception SAXException
     * @exception ParserConfigurationException
     * @exception IOException
     */
    public void readMappings()
            throws SAXException, ParserConfigurationException, IOException, SchemaException {
        // Standard files always go into the shared default, while the user path below goes into
        // this node.
        readDefaultMappings();

        // look for mappings provided by customer
        String userMapPath = Context.application().getStringProperty("electric.mappings");
        // Uses the application context's "electric.mappings" if set, else DEFAULT_MAP_PATH.
        readMappings(userMapPath != null ? userMapPath : DEFAULT_MAP_PATH);
    }

    /**
     * reads the built-in Java to SOAP mappings
     *
     * @exception SAXException
     * @exception ParserConfigurationException
     * @exception IOException
     */
    private static void readDefaultMappings()
            throws SAXException, ParserConfigurationException, IOException, SchemaException {
        MapFile[] mapFiles = null;
        try {
            // A SecurityException here is ignored, and the finally block still tries the fallback
            // file.
            mapFiles = mapFileLoader.loadMapFiles("standard.map");
        } catch (SecurityException ex) {
            /* OK */
        } finally {
            try {
                // default-standard.map is tried only if standard.map produced nothing.
                if (mapFiles == null)
                    mapFiles = mapFileLoader.loadMapFiles("default-standard.map");

                if (mapFiles != null)
                    for (int i = 0; i < mapFiles.length; i++)
                        getDefault().readMapping(mapFiles[i].path, mapFiles[i].document);
            } catch (SecurityException e) {
                /* OK */
            }
        }

        // Reached with null only when neither file loaded; the message goes to both the mapping
        // and warning logs, and nothing is thrown.
        if (mapFiles == null) {
            String warning = "neither standard.map nor default-standard.map could be loaded";
            if (Log.isLogging(MAPPING_EVENT)) Log.log(MAPPING_EVENT, warning);
            if (Log.isLogging(WARNING_EVENT)) Log.log(WARNING_EVENT, warning);
        }
    }

    /**
     * reads the mappings from the map files of a semicolon-separated path
     *
     * @exception SAXException
     * @exception ParserConfigurationException
     * @exception IOException
     */
    public void readMappings(String mapPath)
            throws SAXException, ParserConfigurationException, IOException, SchemaException {
        // Each semicolon-separated token is loaded on its own; for "a.map;b.map" a
        // SecurityException on a.map is ignored and b.map is still read.
        StringTokenizer tokenizer = new StringTokenizer(mapPath, ";");
        while (tokenizer.hasMoreTokens()) {
            try {
                MapFile[] mapFiles = mapFileLoader.loadMapFiles(tokenizer.nextToken());
                if (mapFiles != null)
                    for (int i = 0; i < mapFiles.length; i++)
                        readMapping(mapFiles[i].path, mapFiles[i].document);
            } catch (SecurityException e) {
                /* OK */
            }
        }
    }

    /**
     * Parses the same document once with no encoding style and then once per entry of
     * encodingStyles; an EncodingMismatchException ends only that pass, so the remaining passes
     * still run.
     */
    public void readMapping(Document document)
            throws SchemaException {
        try {
            mapFileParser.parse(this, document);
        } catch (EncodingMismatchException ex) {
        }

        for (int i = 0; i < encodingStyles.length; i++) {
            try {
                mapFileParser.parse(this, document, encodingStyles[i]);
            } catch (EncodingMismatchException ex) {
            }
        }
    }

    public void readMapping(String path, Document document)
            throws SchemaException {
        // Normalizing slashes and lower-casing makes "Dir\A.map" and "dir/a.map" count as the same
        // file for the duplicate check.
        path = PathUtil.normalizeSlashes(path).toLowerCase();
        if (Log.isLogging(MAPPING_EVENT))
            Log.log(MAPPING_EVENT, "parse mapping from " + path);

        if (mapFilePaths.contains(path)) {
            if (Log.isLogging(MAPPING_EVENT))
                Log.log(MAPPING_EVENT, "skipping duplicate path " + path);
            return;
        }

        // The path is recorded before parsing, so a parse that throws still marks the file as
        // read.
        mapFilePaths.addElement(path);
        readMapping(document);
    }

    public void mapClass(Class javaClass, Class typeClass) {
        mapClass(javaClass.getName(), typeClass.getName());
    }

    /**
     * Derives the namespace from the primary prefix: with prefix "P", javaName "a.b.C" maps to
     * namespace "Pa.b/" and name "C", and a class without a package maps to namespace "P". A
     * primary prefix must already be set.
     */
    public void mapClass(String javaName, String typeName) {
        String packageName = Strings.getJavaPackage(javaName);
        String localName = Strings.getLocalJavaName(javaName);

        if (packageName == null)
            mapClass(javaName, understoodNamespacePrefixes[primaryNamespacePrefixIndex],
                    localName, typeName);
        else
            mapClass(javaName, understoodNamespacePrefixes[primaryNamespacePrefixIndex] + packageName + "/",
                    localName, typeName);
    }

    public void mapClass(Class javaClass, String namespace, String name, Class typeClass) {
        mapClass(javaClass.getName(), namespace, name, typeClass.getName());
    }

    public void mapClass(String javaName, String namespace, String name, String typeName) {
        mapClass(javaName, namespace, name, typeName, true);
    }

    /**
     * Stores one mapping with a null encoding style and one per entry of encodingStyles, so
     * lookups with no style or any known style find it.
     */
    public void mapClass(String javaName, String namespace, String name, String typeName, boolean dominant) {
        mapClass(javaName, namespace, name, typeName, dominant, null);
        for (int i = 0; i < encodingStyles.length; i++) {
            mapClass(javaName, namespace, name, typeName, dominant, encodingStyles[i]);
        }
    }

    public void mapClass(String javaName, String namespace, String name, String typeName, boolean dominant,
                         String encodingStyle) {
        addMapping(new Mapping(javaName, namespace, name, typeName, dominant, encodingStyle));
    }

    public synchronized void addMapping(Mapping mapping) {
        // The array is swapped for a new one under the lock, never edited in place.
        mappings = (Mapping[]) ArrayUtil.insertElement(mappings, mapping);
    }

    public synchronized Mapping getMapping(String namespace, String name) {
        return getMapping(namespace, name, null);
    }

    /**
     * Encoding styles match when both are null or equal; namespace and name must not be null. A
     * local match wins over any in the parent.
     */
    public synchronized Mapping getMapping(String namespace, String name, String encodingStyle) {
        for (int i = 0; i < mappings.length; i++) {
            if (namespace.equals(mappings[i].getNamespace()) &&
                    name.equals(mappings[i].getName()) &&
                    (encodingStyle == mappings[i].getEncodingStyle() ||
                            (encodingStyle != null && encodingStyle.equals(mappings[i].getEncodingStyle())))) {
                return mappings[i];
            }
        }

        if (parent != null) return parent.getMapping(namespace, name, encodingStyle);
        else return null;
    }

    /**
     * A dominant match returns at once; otherwise the first non-dominant local match is kept. The
     * parent is asked only if nothing local matched, so a local non-dominant mapping beats a
     * dominant one in the parent.
     */
    public synchronized Mapping getMapping(String javaName) {
        Mapping nonDominantMatch = null;
        for (int i = 0; i < mappings.length; i++) {
            if (javaName.equals(mappings[i].getJavaName())) {
                if (mappings[i].isDominant())
                    return mappings[i];
                else if (nonDominantMatch == null)
                    nonDominantMatch = mappings[i];
            }
        }
        if (nonDominantMatch == null && parent != null)
            nonDominantMatch = parent.getMapping(javaName);

        return nonDominantMatch;
    }

    /**
     * Same search as getMapping(String), limited to mappings whose encoding style is equal to
     * encodingStyle, both null counting as equal.
     */
    public synchronized Mapping getMappingByEncoding(String javaName, String encodingStyle) {
        Mapping nonDominantMatch = null;
        for (int i = 0; i < mappings.length; i++) {
            if (javaName.equals(mappings[i].getJavaName()) &&
                    (mappings[i].getEncodingStyle() == encodingStyle ||
                            (mappings[i].getEncodingStyle() != null && mappings[i].getEncodingStyle().equals(encodingStyle)))) {
                if (mappings[i].isDominant()) {
                    return mappings[i];
                } else if (nonDominantMatch == null) {
                    nonDominantMatch = mappings[i];
                }
            }
        }
        if (nonDominantMatch == null && parent != null) {
            nonDominantMatch = parent.getMappingByEncoding(javaName, encodingStyle);
        }

        return nonDominantMatch;
    }

    /**
     * Looks in this node's Namespaces for the style, which falls back to the default Namespaces,
     * and then asks the parent.
     */
    public Schema getSchema(String encodingStyle, String targetNamespace) {
        Schema schema = null;

        Namespaces ns = getNamespacesForEncoding(encodingStyle);
        if (ns != null) {
            schema = ns.getSchema(targetNamespace);
        }

        if (schema == null && parent != null) {
            schema = parent.getSchema(encodingStyle, targetNamespace);
        }

        return schema;
    }

    /**
     * Writes both directions, so getPackage and getNamespace give back each other's input for this
     * pair.
     */
    public synchronized void mapPackage(String packageName, String namespace) {
        namespaceToPackage.put(namespace, packageName);
        packageToNamespace.put(packageName, namespace);
    }

    /**
     * Removes the pair only if packageName currently maps to exactly this namespace; otherwise it
     * only logs.
     */
    public synchronized void unmapPackage(String packageName, String namespace) {
        String mappedNamesace = (String) this.packageToNamespace.get(packageName);
        if (mappedNamesace == null || !mappedNamesace.equals(namespace)) {
            if (Log.isLogging(MAPPING_EVENT))
                Log.log(MAPPING_EVENT, "Could not unmap package " + packageName + " as it doesn't map to namespace " + namespace + ".");
        } else {
            namespaceToPackage.remove(namespace);
            packageToNamespace.remove(packageName);
        }
    }

    public synchronized void unmapPackage(String packageName) {
        String namespace = (String) this.packageToNamespace.get(packageName);

        if (namespace == null) {
            if (Log.isLogging(MAPPING_EVENT))
                Log.log(MAPPING_EVENT, "Could not unmap package " + packageName + " as it is not mapped.");
        } else {
            namespaceToPackage.remove(namespace);
            packageToNamespace.remove(packageName);
        }
    }

    /**
     * Removes the pair only if the namespace currently maps to exactly this package; otherwise it
     * only logs.
     */
    public synchronized void unmapNamespace(String namespace, String packageName) {
        String mappedPackage = (String) this.namespaceToPackage.get(namespace);
        if (mappedPackage == null || !mappedPackage.equals(packageName)) {
            if (Log.isLogging(MAPPING_EVENT))
                Log.log(MAPPING_EVENT, "Could not unmap namespace " + namespace + " as it doesn't map to package " + packageName + ".");
        } else {
            namespaceToPackage.remove(namespace);
            packageToNamespace.remove(packageName);
        }
    }

    public synchronized void unmapNamespace(String namespace) {
        String packageName = (String) this.namespaceToPackage.get(namespace);

        if (packageName == null) {
            if (Log.isLogging(MAPPING_EVENT))
                Log.log(MAPPING_EVENT, "Could not unmap namespace " + namespace + " as it is not mapped.");
        } else {
            namespaceToPackage.remove(namespace);
            packageToNamespace.remove(packageName);
        }
    }

    public void setDefaultPackage(String defaultPackage) {
        this.defaultPackage = defaultPackage;
    }

    public String getDefaultPackage() {
        return defaultPackage;
    }

    /**
     * Order: this node's explicit mapping, the parent's explicit table (one level only, not the
     * parent's default package or prefixes), defaultPackage, then derivation from the understood
     * prefixes. Returns null if nothing applies.
     */
    public synchronized String getPackage(String namespace) {
        String packageName = (String) this.namespaceToPackage.get(namespace);
        if (packageName != null) {
            return packageName;
        }

        if (parent != null) {
            packageName = parent.explicitNamespaceToPackage(namespace);
        }

        if (packageName != null) {
            return packageName;
        }

        if (defaultPackage != null) {
            return defaultPackage;
        }

        for (int i = 0; i < understoodNamespacePrefixes.length; i++) {
            String understoodNamespacePrefix = understoodNamespacePrefixes[i];

            // A namespace equal to a prefix is taken as the unnamed package.
            if (namespace.equals(understoodNamespacePrefix)) {
                return "";
            }
            if (namespace.startsWith(understoodNamespacePrefix)) {
                // Drops the prefix and the last character: with prefix "P", namespace "Pa.b/"
                // gives "a.b", which undoes getNamespace("a.b").
                return namespace.substring(understoodNamespacePrefix.length(), namespace.length() - 1);
            }
        }

        return null;
    }

    private String explicitNamespaceToPackage(String namespace) {
        return (String) this.namespaceToPackage.get(namespace);
    }

    /**
     * A null package gives the bare primary prefix; otherwise explicit local, then the parent's
     * explicit table, then the derived "prefix + package + /" form.
     */
    public synchronized String getNamespace(String packageName) {
        if (packageName == null) {
            return understoodNamespacePrefixes[primaryNamespacePrefixIndex];
        }

        String namespace = (String) this.packageToNamespace.get(packageName);
        if (namespace != null) {
            return namespace;
        }

        if (parent != null) {
            namespace = parent.explicitPackageToNamespace(packageName);
        }

        return namespace != null ? namespace : understoodNamespacePrefixes[primaryNamespacePrefixIndex] + packageName + "/";
    }

    private String explicitPackageToNamespace(String packageName) {
        return (String) this.packageToNamespace.get(packageName);
    }

    /**
     * Returns null when no package can be found for the namespace; an empty package gives the
     * local name without a dot.
     */
    public String getJavaName(String namespace, String name) {
        String localName = Strings.asJavaName(name);
        String packageName = getPackage(namespace);
        if (packageName == null) {
            return null;
        } else {
            return packageName.length() == 0 ? localName : packageName + "." + localName;
        }
    }

    public void setNamespacePrefix(String namespacePrefix) {
        addUnderstoodNamespacePrefix(namespacePrefix, true);
    }

    public String getNamespacePrefix() {
        if (primaryNamespacePrefixIndex == -1) {
            return null;
        }

        return understoodNamespacePrefixes[primaryNamespacePrefixIndex];
    }

    /**
     * The new prefix is kept in the list either way, added only once; primary, or having no primary
     * yet, points the primary index at it.
     */
    public void addUnderstoodNamespacePrefix(String namespacePrefix, boolean primary) {
        int index = ArrayUtil.indexOf(namespacePrefix, understoodNamespacePrefixes);
        if (index == -1) {
            understoodNamespacePrefixes = (String[]) ArrayUtil.addElement(understoodNamespacePrefixes, namespacePrefix);
            index = understoodNamespacePrefixes.length - 1;
        }

        if (primary || primaryNamespacePrefixIndex == -1) {
            primaryNamespacePrefixIndex = index;
        }
    }

    /**
     * If the removed prefix held the primary index, the first prefix left becomes primary, or none
     * when no prefix is left.
     */
    public void removeUnderstoodNamespacePrefix(String namespace) {
        int index = ArrayUtil.indexOf(namespace, understoodNamespacePrefixes);

        if (index != -1) {
            understoodNamespacePrefixes = (String[]) ArrayUtil.removeElement(understoodNamespacePrefixes, namespace);
            if (primaryNamespacePrefixIndex > index) {
                primaryNamespacePrefixIndex--;
            }
        }

        if (primaryNamespacePrefixIndex == index) {
            primaryNamespacePrefixIndex = understoodNamespacePrefixes.length == 0 ? -1 : 0;
        }
    }

    /**
     * Static and passed straight to All, so the setting applies to every instance, not only this
     * one.
     */
    public static void setDirectFieldAccess(boolean flag) {
        All.setDirectFieldAccess(flag);
    }

    public static boolean getDirectFieldAccess() {
        return All.getDirectFieldAccess();
    }
}
