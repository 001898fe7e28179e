/*
 * Prefixes a raw token with the bearer scheme to form an HTTP Authorization header value.
 */
package com.jalbevo.teneo.commons.utilities;

/**
 * Builds Authorization header values.
 */
public class AuthorizationUtil {

	private static final String BEARER_PREFIX = "Bearer ";

	/**
	 * "abc" gives "Bearer abc".
	 */
	public static String addBearerToToken(String pToken) {
		return BEARER_PREFIX + pToken;
	}
}
