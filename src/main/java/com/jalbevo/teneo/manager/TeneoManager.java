package com.jalbevo.teneo.manager;

/**
 * Constants for Teneo Manager microservices. 
 */
public class TeneoManager {
	
	/**
	 * WEB APPLICATION CONTEXT REST PATH.
	 */
	public static final String REST_PATH = "rest";
	
	/**
	 * Teneo Manager Server Authentication Type.
	 */
	public static final String AUTHENTICATION_TYPE = "Authentication-Type";
	
	/**
	 * Teneo Manager Deletegated Server Authentication Type.
	 */
	public static final String DELEGATED = "DELEGATED";
}
