/*
 * Keeps one rule-applying SOAP handler per service key or endpoint URL and publishes itself as a
 * document-style service. getSOAPHandler and getEndpoint find or create a handler under the map's
 * lock; when they create one, they attach the global "*" rules plus the rules for that key or URL
 * outside the lock, then upload an EndpointInfo record to the endpoints XDB. start builds the WSDL
 * URL that those records carry as their manager, registers it with the service manager and
 * launches two refreshers on the shared thread pool, so it should run before any handler is
 * created. Performance queries either read a local handler's "performance" rule interceptor or
 * look up the hosts that know the endpoint and ask them.
 */
package com.talrero.fabric.endpoints;

import com.talrero.fabric.Fabric;
import com.talrero.fabric.IFabricConstants;
import com.talrero.fabric.endpoints.performance.GetPerformanceInfo;
import com.talrero.fabric.endpoints.performance.IPerformance;
import com.talrero.fabric.endpoints.performance.PerformanceInfo;
import com.talrero.fabric.rules.Rule;
import com.talrero.fabric.services.ServiceInfo;
import com.talrero.xdb.Data;
import com.talrero.xdb.IXDBConstants;
import com.talrero.xdb.Query;
import com.talrero.xdb.Result;
import com.talrero.xdb.client.IXDBClient;
import com.talrero.xdb.client.XDBClient;

import electric.glue.context.ServiceContext;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.liveness.ILivenessService;
import electric.util.thread.ThreadPool;
import electric.util.time.TimeUtil;
import electric.xml.Element;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public final class EndpointManager implements IEndpointManager, ILivenessService,
		IFabricConstants, IXDBConstants, IEndpointConstants {

	/**
	 * Maps a service key or URL to a weak reference to its handler, so handlers no longer used
	 * elsewhere can be collected; all access holds this map's lock.
	 */
	private HashMap keyToWeakReference = new HashMap();
	/**
	 * Built on the first getReference call and reused after that.
	 */
	private IReference reference;
	/**
	 * Stores the EndpointInfo records and answers the queries and host lookups below.
	 */
	private IXDBClient endpoints = new XDBClient( "endpoints" );
	/**
	 * Null until start runs, so records uploaded before then carry a null manager URL.
	 */
	private String wsdlURL;
	private EndpointRefresher endpointRefresher;
	private RuleRefresher ruleRefresher;
	/**
	 * Filled lazily through loadClass and shared by all instances; a repeated load yields the same
	 * Class, so the unsynchronized check is harmless.
	 */
	static Class iEndpointManagerClass;
	static Class iLivenessServiceClass;

	public EndpointManager() throws RegistryException {
		ServiceContext context = new ServiceContext();
		context.setDocumentStyle();

		// Publishing both interfaces lets remote callers reach the IEndpointManager methods and
		// the liveness ping.
		Class[] interfaces = new Class[]{ iEndpointManagerClass != null ? iEndpointManagerClass : ( iEndpointManagerClass = loadClass( "com.talrero.fabric.endpoints.IEndpointManager" ) ), iLivenessServiceClass != null ? iLivenessServiceClass : ( iLivenessServiceClass = loadClass( "electric.util.liveness.ILivenessService" ) ) };
		Registry.publish( "/fabric/endpointManager", this, interfaces, context );
	}

	public String getWSDLURL() {
		return wsdlURL;
	}

	public IXDBClient getXDBClient() {
		return endpoints;
	}

	/**
	 * The method is synchronized, so concurrent first calls build a single reference.
	 */
	public synchronized IReference getReference() throws RegistryException {
		if ( reference != null )
			return reference;

		Context context = new Context();
		reference = Registry.getReference( new StringBuffer().append(
				Registry.getPath( this ) ).append( ".wsdl" ).toString(),
				iEndpointManagerClass != null ? iEndpointManagerClass
				    : ( iEndpointManagerClass = loadClass( "com.talrero.fabric.endpoints.IEndpointManager" ) ), context );
		return reference;
	}

	public void start() throws Exception {
		// This is the same path plus ".wsdl" that getReference resolves.
		wsdlURL = new StringBuffer().append( Registry.getPath( this ) ).append( ".wsdl" ).toString();
		ServiceInfo serviceInfo = new ServiceInfo( wsdlURL );
		serviceInfo.setDescription( "fabric endpoint manager" );
		serviceInfo.addMetadata( "inFabricServer", "true" );
		serviceInfo.addMetadata( "systemService", "true" );
		Fabric.getServiceManager().publishUsingInfo( serviceInfo );

		endpointRefresher = new EndpointRefresher( this );
		ThreadPool.getShared().run( endpointRefresher );
		ruleRefresher = new RuleRefresher( this );
		ThreadPool.getShared().run( ruleRefresher );
	}

	public String[] getLocalEndpointServiceKeys()
			throws EndpointManagerException {
		// Cleared references are skipped but stay in the map until getSOAPHandlersToRefresh
		// removes them.
		synchronized ( keyToWeakReference ) {
			Vector urls = new Vector();
			Iterator iterator = keyToWeakReference.values().iterator();
			while ( iterator.hasNext() ) {
				RulesSOAPHandler endpoint = ( RulesSOAPHandler ) ( ( WeakReference ) iterator.next() ).get();
				if ( endpoint == null )
					continue;

				urls.addElement( endpoint.getServiceKey() );
			}
			String[] strings = new String[ urls.size() ];
			urls.copyInto( strings );
			return strings;
		}
	}

	public ServiceInfo[] getLocalEndpointServiceInfos()
			throws EndpointManagerException {
		synchronized ( keyToWeakReference ) {
			Vector urls = new Vector();
			Iterator iterator = keyToWeakReference.values().iterator();
			while ( iterator.hasNext() ) {
				RulesSOAPHandler endpoint = ( RulesSOAPHandler ) ( ( WeakReference ) iterator.next() ).get();
				if ( endpoint == null )
					continue;

				urls.addElement( endpoint.getServiceInfo() );
			}
			ServiceInfo[] serviceInfos = new ServiceInfo[ urls.size() ];
			urls.copyInto( serviceInfos );
			return serviceInfos;
		}
	}

	public RulesSOAPHandler getSOAPHandler( ServiceInfo serviceInfo ) throws EndpointManagerException {
		RulesSOAPHandler endpoint = null;
		synchronized ( keyToWeakReference ) {
			// A cleared reference falls through, and the new handler replaces the dead entry under
			// the same key.
			WeakReference ref = ( WeakReference ) keyToWeakReference.get(
					serviceInfo.getServiceKey() );
			if ( ref != null ) {
				endpoint = ( RulesSOAPHandler ) ref.get();
				if ( endpoint != null )
					return endpoint;
			}

			// Creating and storing under the lock means two threads asking for one key get the
			// same handler.
			endpoint = new RulesSOAPHandler( serviceInfo );
			keyToWeakReference.put( serviceInfo.getServiceKey(),
			                        new WeakReference( endpoint ) );
		}

		// apply policies
		Rule[] rules = getRulesForAllAndServiceKey( serviceInfo.getServiceKey() );
		// A handler found in the map returns before this point, so rules are fetched and the
		// record uploaded once per created handler.
		endpoint.setRules( rules );

		// add entry to xdb
		EndpointInfo endpointInfo = new EndpointInfo(
				endpoint.getDataKey(), serviceInfo.getEndpoint(), wsdlURL, serviceInfo.getServiceKey() );
		// The record pairs the handler's data key with this manager's WSDL URL, so lookups by
		// service key can find which managers serve it.
		EndpointInfoUploader uploader = new EndpointInfoUploader( this );
		uploader.upload( endpointInfo );

		return endpoint;
	}

	/**
	 * Returns the live handlers whose last refresh is more than 180000 ms old. With a last refresh
	 * at 0 and now at 200000, the handler is included; at 150000 it is not.
	 */
	public Vector getSOAPHandlersToRefresh() throws EndpointManagerException {
		long now = TimeUtil.now();
		Vector endpoints = new Vector();
		synchronized ( keyToWeakReference ) {
			Iterator iterator = keyToWeakReference.values().iterator();
			while ( iterator.hasNext() ) {
				RulesSOAPHandler endpoint = ( RulesSOAPHandler ) ( ( WeakReference ) iterator.next() ).get();
				if ( endpoint == null ) {
					// Removing through the iterator is the only way to drop dead entries without a
					// ConcurrentModificationException.
					iterator.remove();
					continue;
				}

				long then = endpoint.getTimeOfLastRefresh();
				// The comparison is strict, so a handler exactly 180000 ms old waits for the next
				// pass.
				if ( now - then > 3 * 60 * 1000 ) {
					endpoints.addElement( endpoint );
				}
			}
		}

		// The vector is returned outside the lock, so callers can refresh handlers without
		// blocking map users.
		return endpoints;
	}

	public RulesSOAPHandler getEndpoint( String url ) throws EndpointManagerException {
		RulesSOAPHandler endpoint = null;
		synchronized ( keyToWeakReference ) {
			WeakReference ref = ( WeakReference ) keyToWeakReference.get( url );
			if ( ref != null ) {
				endpoint = ( RulesSOAPHandler ) ref.get();
				if ( endpoint != null ) return endpoint;
			}

			endpoint = new RulesSOAPHandler( url );
			keyToWeakReference.put( url, new WeakReference( endpoint ) );
		}

		// apply policies
		Rule[] rules = getRulesForAllAndEndpoint( url );
		endpoint.setRules( rules );

		// add entry to xdb
		EndpointInfo endpointInfo = new EndpointInfo(
				endpoint.getDataKey(), url, wsdlURL, null );
		EndpointInfoUploader uploader = new EndpointInfoUploader( this );
		uploader.upload( endpointInfo );

		return endpoint;
	}

	public EndpointInfo[] getEndpointInfoForServiceKey( String serviceKey )
			throws EndpointManagerException {
		// Builds a query document with a serviceKey child under EndpointInfo; each match's object
		// is cast to EndpointInfo.
		Element envelope = new Element( "Envelope" );
		Element body = envelope.addElement( "Body" );
		Element endpointInfoElement = body
				.addElement( "EndpointInfo" );
		Element endpointElement = endpointInfoElement.addElement( "serviceKey" );
		endpointElement.setString( serviceKey );
		Query query = new Query( envelope );

		Data[] matches = null;
		try {
			// Any client failure is wrapped in EndpointManagerException.
			matches = endpoints.getDataForQuery( query );
		} catch ( Exception e ) {
			throw new EndpointManagerException( e );
		}

		// With no matches the result is an empty array, not null.
		EndpointInfo[] infos = new EndpointInfo[ matches.length ];
		for ( int i = 0; i < matches.length; i++ )
			infos[ i ] = ( EndpointInfo ) matches[ i ].getObject();
		return infos;
	}

	public EndpointInfo[] getEndpointInfoForEndpoint( String url )
			throws EndpointManagerException {
		Element envelope = new Element( "Envelope" );
		Element body = envelope.addElement( "Body" );
		Element endpointInfoElement = body
				.addElement( "EndpointInfo" );
		// This is the same query shape as above, matching on the url child instead.
		Element qElement = endpointInfoElement.addElement( "url" );
		qElement.setString( url );
		Query query = new Query( envelope );

		Data[] matches = null;
		try {
			matches = endpoints.getDataForQuery( query );
		} catch ( Exception e ) {
			throw new EndpointManagerException( e );
		}

		EndpointInfo[] infos = new EndpointInfo[ matches.length ];
		for ( int i = 0; i < matches.length; i++ )
			infos[ i ] = ( EndpointInfo ) matches[ i ].getObject();
		return infos;
	}

	// get all applicable rules from the rule manager
	public Rule[] getRulesForEndpointWithURL( String url )
			throws EndpointManagerException {
		Element envelope = new Element( "Envelope" );
		Element body = envelope.addElement( "Body" );
		Element ruleElement = body.addElement( "Rule" );
		// The rule manager is queried for Rule entries whose url is the given value.
		ruleElement.setString( "url", url );

		Query query = new Query( envelope );

		try {
			return Fabric.getRuleManager().getRulesForQuery( query );
		} catch ( Exception e ) {
			throw new EndpointManagerException( e );
		}
	}

	public Rule[] getRulesForAllAndEndpoint( String url )
			throws EndpointManagerException {
		// Passing "*" fetches only the global rules, so they are not fetched and added twice.
		if ( url.equals( "*" ) ) {
			return getRulesForEndpointWithURL( "*" );
		} else {
			Rule[] globalRules = getRulesForEndpointWithURL( "*" );
			Rule[] rules = getRulesForEndpointWithURL( url );

			// Global rules come first, followed by the URL-specific ones.
			Rule[] allRules = ( Rule[] ) ArrayUtil.addElements(
					globalRules, rules );
			return allRules;
		}
	}

	public Rule[] getRulesForEndpointWithServiceKey( String serviceKey )
			throws EndpointManagerException {
		Element envelope = new Element( "Envelope" );
		Element body = envelope.addElement( "Body" );
		Element ruleElement = body.addElement( "Rule" );
		// The service key sits under constraint, metadata and values, unlike the url query, which
		// sits directly on Rule.
		Element constraintElement = ruleElement.addElement( "constraint" );
		Element metadataElement = constraintElement.addElement( "metadata" );
		Element valuesElement = metadataElement.addElement( "values" );
		valuesElement.setString( "serviceKey", serviceKey );
		Query query = new Query( envelope );

		try {
			return Fabric.getRuleManager().getRulesForQuery( query );
		} catch ( Exception e ) {
			throw new EndpointManagerException( e );
		}
	}

	public Rule[] getRulesForAllAndServiceKey( String serviceKey )
			throws EndpointManagerException {
		if ( serviceKey.equals( "*" ) ) {
			return getRulesForEndpointWithServiceKey( "*" );
		} else {
			// Global rules precede the key-specific ones, as in getRulesForAllAndEndpoint.
			Rule[] globalRules = getRulesForEndpointWithServiceKey( "*" );
			Rule[] rules = getRulesForEndpointWithServiceKey( serviceKey );

			Rule[] allRules = ( Rule[] ) ArrayUtil.addElements(
					globalRules, rules );
			return allRules;
		}
	}

	/**
	 * The call has no body; a successful return is itself the liveness signal.
	 */
	public void livenessPing() {}

	static Class loadClass( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException cnfe ) {
			// Rethrowing as an Error keeps the method unchecked, so it can be called inside field
			// and array initialiser expressions.
			throw new NoClassDefFoundError( cnfe.getMessage() );
		}
	}

	/* ******************** getPerformanceInfo ********************* */

	public PerformanceInfo getLocalPerformanceInfoForEndpoint( String url, long start, long stop )
			throws EndpointManagerException {
		// find the endpoint as above
		WeakReference ref;
		// Only the map read is locked; the handler and its rule are used outside the lock.
		synchronized ( keyToWeakReference ) {
			ref = ( WeakReference ) keyToWeakReference.get( url );
		}
		// Null means the URL has no handler here, the handler was collected, or it has no
		// "performance" rule.
		if ( ref == null )
			return null;

		RulesSOAPHandler endpoint = ( RulesSOAPHandler ) ref.get();
		if ( endpoint == null )
			return null;

		// find the rule with key="performance" and get its
		// interceptor

		Rule rule = endpoint.getRuleWithKey( "performance" );
		if ( rule == null )
			return null;

		// This cast assumes the performance rule's interceptor implements IPerformance.
		IPerformance performance = ( IPerformance ) rule.getInterceptor();
		return performance.getPerformanceInfo( start, stop );
	}

	public PerformanceInfo getPerformanceInfoForEndpoint( String endpoint, long start, long stop )
			throws EndpointManagerException {
		// Asks the endpoints XDB which hosts hold a record whose url matches; the result's value
		// is an array of host strings.
		EndpointManagerLookup lookupCommand = new EndpointManagerLookup( "url", endpoint );
		Result result = null;
		try {
			result = endpoints.perform( lookupCommand );
		} catch ( Exception e ) {
			throw new EndpointManagerException( e );
		}

		String[] hosts = ( String[] ) result.getValue();
		// When no host knows the endpoint, the method returns null without making any remote call.
		if ( hosts.length == 0 ) return null;

		// ask the endpoint managers that know this endpoint
		GetPerformanceInfo call = new GetPerformanceInfo( hosts, endpoint, start, stop );
		// start must run before getPerformanceInfo, which reads the gathered answer.
		call.start();
		return call.getPerformanceInfo();
	}

	public PerformanceInfo getLocalPerformanceInfoForServiceKey( String serviceKey, long start, long stop )
			throws EndpointManagerException {
		// find the endpoint as above
		WeakReference ref;
		// This map holds service keys and URLs side by side, so a service key is looked up in the
		// same map.
		synchronized ( keyToWeakReference ) {
			ref = ( WeakReference ) keyToWeakReference.get( serviceKey );
		}
		if ( ref == null )
			return null;

		RulesSOAPHandler endpoint = ( RulesSOAPHandler ) ref.get();
		if ( endpoint == null )
			return null;

		// find the rule with key="performance" and get its
		// interceptor

		Rule rule = endpoint.getRuleWithKey( "performance" );
		if ( rule == null )
			return null;

		IPerformance performance = ( IPerformance ) rule.getInterceptor();
		return performance.getPerformanceInfo( start, stop );
	}

	public PerformanceInfo getPerformanceInfoForServiceKey( String serviceKey, long start, long stop )
			throws EndpointManagerException {
		// The lookup matches on the serviceKey field instead of url.
		EndpointManagerLookup lookupCommand =
				new EndpointManagerLookup( "serviceKey", serviceKey );
		Result result = null;
		try {
			result = endpoints.perform( lookupCommand );
		} catch ( Exception e ) {
			throw new EndpointManagerException( e );
		}

		String[] hosts = ( String[] ) result.getValue();
		// When no host is found, the method returns null and no remote call is made.
		if ( hosts.length == 0 ) {
			return null;
		}

		// ask the endpoint managers that know this service
		GetPerformanceInfo call = new GetPerformanceInfo( hosts, serviceKey, start, stop );
		// As above, the call is started before its combined answer is read.
		call.start();
		return call.getPerformanceInfo();
	}
}
