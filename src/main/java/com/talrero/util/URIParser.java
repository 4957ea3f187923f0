package com.talrero.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * URIParser.java
 *
 * This class contains utility methods for normalizing HTTP URLs, extracting host information,
 * and constructing the base directories of files. It performs URI absolute calculation operations such as:
 *
 * <p>If you pass the following parameters, you'll get the result next to, as "output":
 * 
 * <p>baseURI: http://&lt;host&gt;/schema/2002/05/, relative: somefile.xsd <b>-&gt; </b>
 * <p>output: http://&lt;host&gt;/schema/2002/05/somefile.xsd
 * 
 * <p>baseURI: http://&lt;host&gt;, relative: somefile.xsd <b>-&gt; </b>
 * <p>output: http://&lt;host&gt;/somefile.xsd
 * 
 * <p>abs is not meant for local file systems operations; abs2 also handles local paths.
 *
 */

public class URIParser {

	private static final  String PARENT_AXIS = "..";
	/**
	 * Length of "../".
	 */
	private static final int NET_PARENT_AXIS_LEXICAL_REP_LENGTH = 3;

	/**
	 * Return the absolute URI of a relative URL.
	 * @param String baseURI from which to derive the absolute URL of <code>relativeURI</code>
	 * @param String relativeURI to calculate the absolute URL from
	 * @return a String containing the "normalized" (absolute) URI with host, port, path, etc, fully givens.
	 */
	public static final String abs(String baseURI, String relativeURI){

		// Null arguments or an empty relativeURI come back unchanged.
		if(baseURI == null || relativeURI == null || relativeURI.length() == 0){
			return relativeURI;
		} 
		else {
			relativeURI = relativeURI.trim();
			String tmp = relativeURI.toLowerCase();
			// Fragments and absolute references in the listed schemes come back unchanged apart
			// from trimming.
			if(tmp.startsWith("#") ||  tmp.startsWith("http://") || tmp.startsWith("https://") ||
					tmp.startsWith("mailto:") || tmp.startsWith("javascript:") || tmp.startsWith("telnet:") ||
					tmp.startsWith("nntp:") || tmp.startsWith("news:") || tmp.startsWith("file:") ||
					tmp.startsWith("gopher:") || tmp.startsWith("ftp:")){
				return relativeURI;
			}
		}

		String baseHost, basePort, baseProtocol;
		String baseFile, qualFile;


		//preprocess to check baseURI
		try {
			URL baseUrl 	= new URL(baseURI);
			baseHost 	= baseUrl.getHost();

			int p 		= baseUrl.getPort(); 
			// getPort returns -1 when the URL names no port, and then no ":port" is written.
			basePort 	= (p >= 0) ?  (":" + p) : "";//port number should include HTTP COLON ':'

			baseProtocol 	= baseUrl.getProtocol();
			baseFile 		= baseUrl.getFile();

			// Drops the last segment. For example, "/schema/2002/05/" gives "/schema/2002/05" and
			// "/schema/2002/05" gives "/schema/2002". A lone leading slash, or no slash at all,
			// gives "".
			int pos = baseFile.lastIndexOf("/");
			if(pos > 0)
				baseFile = baseFile.substring(0, pos);//path left, after removing file name
			else
				baseFile = "";//constraints baseFile is empty
		}
		catch(Exception e){
			// Without a parseable base there is nothing to resolve against.
			return relativeURI;//does not have absolute knowledge of base URL.
		}


		//preprocess to check qaulURI
		try {
			URL qaulUrl 		= new URL(relativeURI);
			String baseScheme	= baseProtocol;
			// When relativeURI parses as a URL, its scheme replaces the base scheme in the output.
			baseProtocol		= qaulUrl.getProtocol();

			int colonPos = relativeURI.indexOf(":");
			// A same-scheme reference with no slash after the colon, such as "http:a/b", keeps
			// only "a/b" and is resolved against the base path.
			if(relativeURI.length() > colonPos && 
					relativeURI.substring(0, colonPos).equals(baseScheme)
					&& relativeURI.charAt(colonPos + 1) != '/')
				qualFile = relativeURI.substring(colonPos + 1);
			else if(!baseProtocol.equals(baseScheme) && relativeURI.charAt(colonPos + 1) != '/')
				return relativeURI;// another scheme's absolute URL stays as it is
			else
				qualFile			= qaulUrl.getFile();
		}
		catch(Exception e){
			// A relativeURI that does not parse as a URL is taken as a plain path.
			qualFile = relativeURI;//no preprocessing
		}

		//constraints: baseURI has absolute knowledge of protocol, host, port, and path and qualFile is relative.
		StringBuffer sb = new StringBuffer();
		sb.append(baseProtocol);
		sb.append("://");
		sb.append(baseHost);
		sb.append(basePort);

		// A leading '/' is host-absolute, so the base path is not used.
		if(qualFile.length() != 0 && qualFile.charAt(0) != '/'){
			//not an absolute path

			qualFile = removeCurrentLevels(qualFile, "/");//remove "." to increase performance

			/*how many paths to be removed: '<path>/{../}*file', return number of ".." and remove*/
			int steps = computeSteps(qualFile, NET_PARENT_AXIS_LEXICAL_REP_LENGTH);


			if(steps > 0){
				qualFile = removeParentAxes(qualFile, steps, NET_PARENT_AXIS_LEXICAL_REP_LENGTH);
				// Each step cuts back to the previous '/', so "/schema/2002/05" with 2 steps gives
				// "/schema".
				baseFile = removeSegments(baseFile, steps, 1);//walk backwards
			}

			sb.append(baseFile);
			sb.append('/');
		}
		sb.append(qualFile);

		return sb.toString();
	}

	//the above abs(baseURI, relativeURI) won't handle local file system input, hence
	private static final int LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH = PARENT_AXIS.length() + File.separator.length();
	private static final String CURRENT_LEVEL = ".";
	/**
	 * Return the absolute URI based on the arguments. The parameter relative can contain either a relative URI
	 * or an absolute URI. If it is an absolute URI traditional absolute resolution is done. Otherwise, the relative
	 * path is calculated off the baseURI with the underline platform independent system properties defined in
	 * java.io.File class. Currently the System property in use is:<br>
	 *  <ul>
	 * 		<li>file.separator (String)</li>
	 * 	</ul>
	 * <br>This method is meant to be used for local file system. The URI is not checked for its syntaxic
	 * normalized form.
	 */
	public static final String abs2(String baseURI, String relativeURI){

		if(baseURI == null || relativeURI == null) return relativeURI;

		// An empty base leaves nothing to resolve against.
		if(baseURI != null && baseURI.length() > 0){
			try {
				new URL(baseURI);
				// A base that parses as a URL is resolved with URL rules.
				return abs(baseURI, relativeURI);// baseURI is a URL then use abs(baseURI, relativeURI)
			} 
			catch (MalformedURLException e) {
				// A colon marks a URL or a drive-qualified path, which is returned unchanged.
				if(relativeURI.indexOf(':') < 0){ // if relativeURI is not a URL
					// It it is on the local file system the code bellow apply.
					String rURI = normalize(relativeURI);
					if(rURI.startsWith(File.separator)) return relativeURI;
					rURI = removeCurrentLevels(rURI, File.separator);

					// The parent axis here is ".." plus File.separator, which is 3 characters with
					// a one-character separator.
					int steps = computeSteps(rURI, LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH);
					if(steps > 0){ 
						rURI = removeParentAxes(rURI, steps, LOCAL_PARENT_AXIS_LEXICAL_REP_LENGTH);
					}

					// With 0 steps this is the last separator of the base, so a trailing file name
					// is replaced. Each step moves one separator further left.
					int lastSeparator = locate(baseURI, steps, File.separator);
					// -1 means the base has no separator, or fewer separators than steps, so only
					// the stripped relative path is returned.
					if(lastSeparator != -1){
						StringBuffer sb = new StringBuffer();
						// normalize only swaps one separator character for another of the same
						// length, so the index found in the normalized copy also fits the original
						// baseURI.
						sb.append(baseURI.substring(0, lastSeparator + File.separator.length()));
						if(rURI != null) sb.append(rURI);

						return sb.toString();
					}
					else return rURI;
				}
				else return relativeURI;
			}
		}
		else return relativeURI;
	}

	//counts the leading parent axes ("..") of relativeURI
	private static final int computeSteps(String relativeURI, int parentAxisLexicalRepLength){
		String rURI = relativeURI;
		int steps = 0;

		while(rURI.startsWith(PARENT_AXIS)){
			// Skips the ".." and the separator after it.
			rURI = rURI.substring(Math.min(parentAxisLexicalRepLength, rURI.length()));
			steps += 1;
		}
		return steps;
	}

	/*baseURI, steps, File.separator*/
	private static final int locate(String base, int steps, String separator){
		int index;
		String baseURI = normalize(base);
		for(index = baseURI.lastIndexOf(separator);
			((index > -1) && (steps > 0)); 
			index = baseURI.lastIndexOf(separator, index - separator.length()), steps--);		
		return index;
	}

	/*baseFile, steps, 1*/
	private static final String removeSegments(String path, int steps, int separatorLength){
		int index;
		for(index = path.length() - 1;
			((index > -1) && (steps > 0));
			index = path.lastIndexOf('/', index - separatorLength), steps--);
		return (index < 0) ? "" : path.substring(0, index);
	}

	//String relativeURI, steps, parent axis length
	private static final String removeParentAxes(String path, int steps, int parentAxisLexicalRepLength){
		// Assumes the first steps * parentAxisLexicalRepLength characters are exactly the parent
		// axes counted by computeSteps.
		return path.substring(Math.min(steps * parentAxisLexicalRepLength, path.length()));/*remove all the '../*' from qualURI*/
	}

	//removeCurrentLevels(qualFile, "/");//remove "." to increase performance
	private static final String removeCurrentLevels(String path, String separator){
		StringTokenizer tokenizer = new StringTokenizer(path, separator);
		StringBuffer buffer = new StringBuffer();

		String segment = null;
		while(tokenizer.hasMoreTokens()){
			segment = tokenizer.nextToken();
			// "." segments are dropped.
			if(segment.equals(CURRENT_LEVEL)) continue;
			if(buffer.length() != 0){
				buffer.append(separator); // handle multiple File.separator '\\'
			}
			buffer.append(segment);
		}
		if(buffer.length() != 0 && path.endsWith(separator)) buffer.append(separator);
		return buffer.toString();
	}

	//convert the separators of path to the File.separator convention
	private static final String normalize(String path){
		String aPath = path;

		// Converts only toward the platform's File.separator, so the length of the path never
		// changes.
		if(aPath.indexOf('/') != -1){ // make the aPath match the File.separator convention
			if(File.separator.equals("\\")) aPath = aPath.replace('/', '\\');
		}

		if(aPath.indexOf('\\') != -1){ // make the aPath match the File.separator convention
			if(File.separator.equals("/")) aPath = aPath.replace('\\', '/');
		}

		return aPath;
	}

	/**
	 * Prints resolutions of URL and drive-letter paths for manual checking.
	 */
	public static void main(String[] args){//simple test

		System.out.println("base="+"http://www.w3.org/schema/2002/05/"+"\trelativeURI="+"a"+"\t"+abs2("http://www.w3.org/schema/2002/05/", "a")); System.out.println(" -- --");
		System.out.println("base="+"http://www.w3.org/schema/2002/05/"+"\trelativeURI="+"../a"+"\t"+abs2("http://www.w3.org/schema/2002/05/", "../a")); System.out.println(" -- --");
		System.out.println("base="+"http://www.w3.org/schema/2002/05/"+"\trelativeURI="+"../../a"+"\t"+abs2("http://www.w3.org/schema/2002/05/", "../../a")); System.out.println(" -- --");
		System.out.println("base="+"http://www.w3.org/schema/2002/05/"+"\trelativeURI="+"a/b/c"+"\t"+abs2("http://www.w3.org/schema/2002/05/", "a/b/c")); System.out.println(" -- --");
		System.out.println("base="+"http://www.w3.org/schema/2002/05/"+"\trelativeURI="+"./../a/b/c"+"\t"+abs2("http://www.w3.org/schema/2002/05/", "./../a/b/c")); System.out.println(" -- --");

		System.out.println("base="+"http://www.w3.org/schema/2002/05"+"\trelativeURI="+"a"+"\t"+abs2("http://www.w3.org/schema/2002/05", "a")); System.out.println(" -- --");
		System.out.println("base="+"http://www.w3.org/schema/2002/05"+"\trelativeURI="+"../a"+"\t"+abs2("http://www.w3.org/schema/2002/05", "../a")); System.out.println(" -- --");
		System.out.println("base="+"http://www.w3.org/schema/2002/05"+"\trelativeURI="+"../../a"+"\t"+abs2("http://www.w3.org/schema/2002/05", "../../a")); System.out.println(" -- --");
		System.out.println("base="+"http://www.w3.org/schema/2002/05"+"\trelativeURI="+"a/b/c"+"\t"+abs2("http://www.w3.org/schema/2002/05", "a/b/c")); System.out.println(" -- --");
		System.out.println("base="+"http://www.w3.org/schema/2002/05/"+"\trelativeURI="+"../../a"+"\t"+abs2("http://www.w3.org/schema/2002/05/","../../a")); System.out.println(" -- --");

		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05\\"+"\trelativeURI="+"a"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05\\", "a")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05\\"+"\trelativeURI="+"..\\a"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05\\", "..\\a")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05\\"+"\trelativeURI="+"..\\..\\a"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05\\", "..\\..\\a")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05\\"+"\trelativeURI="+".\\..\\..\\a"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05\\", ".\\..\\..\\a")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05\\"+"\trelativeURI="+"a\\b\\c"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05\\", "a\\b\\c")); System.out.println(" -- --");

		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05"+"\trelativeURI="+"a"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05", "a")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05"+"\trelativeURI="+"..\\a"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05", "..\\a")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05"+"\trelativeURI="+"..\\..\\a"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05", "..\\..\\a")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05"+"\trelativeURI="+"a\\b\\c"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05", "a\\b\\c")); System.out.println(" -- --");
		System.out.println("base="+"D:/www.w3.org/schema/2002/05/"+"\trelativeURI="+"../../a"+"\t"+abs2("D:/www.w3.org/schema/2002/05/","../../a")); System.out.println(" -- --");

		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05"+"\trelativeURI="+"../../a"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05","../../a")); System.out.println(" -- --");

		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05"+"\trelativeURI="+"../a/b"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05","../a/b")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05"+"\trelativeURI="+"./a/b"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05","./a/b")); System.out.println(" -- --");
		System.out.println("base="+"D:\\www.w3.org\\schema\\2002\\05"+"\trelativeURI="+".\\a\\b\\c"+"\t"+abs2("D:\\www.w3.org\\schema\\2002\\05",".\\a\\b\\c")); System.out.println(" -- --");

		System.out.println(File.separator);
	}
}
