/*
 * Holds one endpoint record for the endpoints XDB: the handler's data key, the endpoint URL, the
 * WSDL URL of the manager that registered it, an optional service key and its creation time. The
 * no-argument constructor leaves every field null or zero.
 */
package com.talrero.fabric.endpoints;

import electric.util.time.TimeUtil;

public final class EndpointInfo {

	private String key;
	private String url;
	private String serviceKey;
	private long start;
	private String managerURL;

	public EndpointInfo() {
	}

	public EndpointInfo( String key, String url, String managerURL, String serviceKey ) {
		this.key = key;
		this.url = url;
		// Start is taken at construction, so it marks when the record was built, not when the
		// endpoint first served a call.
		start = TimeUtil.now();
		this.managerURL = managerURL;
		this.serviceKey = serviceKey;
	}

	public String toString() {
		return new StringBuffer().append( "EndpointInfo( key=" ).append( key ).append(       ", url=" ).append( url ).append(
		       ", start=" ).append( start ).append(       ", manager=" ).append( managerURL ).append( " )" )
				.toString();
	}

	public String getKey() {
		return key;
	}

	public String getURL() {
		return url;
	}

	public long getStart() {
		return start;
	}

	public String getManagerURL() {
		return managerURL;
	}

	public String getServiceKey() {
		return serviceKey;
	}


}
