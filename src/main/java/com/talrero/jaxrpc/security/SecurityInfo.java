/*
 * Plain mutable holder of security settings. Each field is read and written only through its own
 * getter and setter, with no validation, copying or cross-field checks, so any combination of
 * values can be stored.
 */
package com.talrero.jaxrpc.security;

public class SecurityInfo
{
	/**
	 * All six flags start false, so a new instance has every option off until a setter turns it
	 * on.
	 */
	protected boolean requireSignature = false;
	
	protected boolean requireEncryption = false;
	
	protected boolean authenticateRequests = false;
	
	protected boolean includeSignature = false;
	
	protected boolean includeEncryption = false;
	
	protected boolean authenticateOnlySAML = false;
		
	/**
	 * All eight string settings start null, and nothing here supplies defaults, so callers must
	 * handle unset values.
	 */
	protected String securityRealm;
	
	/**
	 * Inbound and outbound key stores are configured separately, each as a location and password
	 * pair whose parts are set independently.
	 */
	protected String inboundKeyStoreURL;
	
	protected String inboundKeyStorePassword;
	
	protected String outboundKeyStoreURL;
	
	protected String outboundKeyStorePassword;
	
	/**
	 * The two aliases are independent, and nothing requires them to differ or to be set together.
	 */
	protected String encryptKeyAlias;
	
	protected String signKeyAlias;
	
	/**
	 * Stored exactly as given, and no code here ties it to any other field.
	 */
	protected String serviceKey;
	
	
	/**
	 * Adds no setup, so all fields keep their declared defaults.
	 */
	public SecurityInfo()
	{
		super();
	}


	public String getServiceKey() {
		return serviceKey;
	}
	/**
	 * Like every setter here, this one overwrites the field with the argument, including null.
	 */
	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}
	public boolean isAuthenticateRequests() {
		return authenticateRequests;
	}
	public void setAuthenticateRequests(boolean authenticateRequests) {
		this.authenticateRequests = authenticateRequests;
	}
	public String getEncryptKeyAlias() {
		return encryptKeyAlias;
	}
	public void setEncryptKeyAlias(String encryptKeyAlias) {
		this.encryptKeyAlias = encryptKeyAlias;
	}
	public String getSecurityRealm() {
		return securityRealm;
	}
	public void setSecurityRealm(String securityRealm) {
		this.securityRealm = securityRealm;
	}
	public boolean isIncludeEncryption() {
		return includeEncryption;
	}
	public void setIncludeEncryption(boolean includeEncryption) {
		this.includeEncryption = includeEncryption;
	}
	public boolean isIncludeSignature() {
		return includeSignature;
	}
	public void setIncludeSignature(boolean includeSignature) {
		this.includeSignature = includeSignature;
	}
	public boolean isRequireEncryption() {
		return requireEncryption;
	}
	public void setRequireEncryption(boolean requireEncryption) {
		this.requireEncryption = requireEncryption;
	}
	public boolean isRequireSignature() {
		return requireSignature;
	}
	public void setRequireSignature(boolean requireSignature) {
		this.requireSignature = requireSignature;
	}
	

	/**
	 * Independent of authenticateRequests: setting either flag never changes the other.
	 */
	public boolean isAuthenticateOnlySAML()
	{
		return authenticateOnlySAML;
	}


	public void setAuthenticateOnlySAML(boolean authenticateOnlySAML)
	{
		this.authenticateOnlySAML = authenticateOnlySAML;
	}


	/**
	 * Returns the password exactly as stored, or null if it was never set.
	 */
	public String getInboundKeyStorePassword()
	{
		return inboundKeyStorePassword;
	}


	public void setInboundKeyStorePassword(String inboundKeyStorePassword)
	{
		this.inboundKeyStorePassword = inboundKeyStorePassword;
	}


	public String getInboundKeyStoreURL()
	{
		return inboundKeyStoreURL;
	}


	public void setInboundKeyStoreURL(String inboundKeyStoreURL)
	{
		this.inboundKeyStoreURL = inboundKeyStoreURL;
	}


	public String getOutboundKeyStorePassword()
	{
		return outboundKeyStorePassword;
	}


	public void setOutboundKeyStorePassword(String outboundKeyStorePassword)
	{
		this.outboundKeyStorePassword = outboundKeyStorePassword;
	}


	public String getOutboundKeyStoreURL()
	{
		return outboundKeyStoreURL;
	}


	public void setOutboundKeyStoreURL(String outboundKeyStoreURL)
	{
		this.outboundKeyStoreURL = outboundKeyStoreURL;
	}


	public String getSignKeyAlias()
	{
		return signKeyAlias;
	}


	public void setSignKeyAlias(String signKeyAlias)
	{
		this.signKeyAlias = signKeyAlias;
	}
	
	
}
