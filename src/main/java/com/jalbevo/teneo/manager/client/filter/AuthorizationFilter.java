/*
 * Client request filter that adds an Authorization header of the form "Bearer <token>" to every
 * outgoing request, using the toString of a token object fixed at construction.
 */
package com.jalbevo.teneo.manager.client.filter;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.core.HttpHeaders;

/**
 * Request filter that adds Authorization header to the HTTP requests.
 *
 */
public class AuthorizationFilter implements ClientRequestFilter {

    private static final String AUTHORIZATION_FORMAT = "Bearer %s";

    private final Object accessToken;

    public AuthorizationFilter(Object pAccessToken) {
        this.accessToken = pAccessToken;
    }

    @Override
    public void filter(ClientRequestContext pRequestContext) {
        // A null token, or a toString that returns null, leaves the request without any
        // Authorization header rather than sending "Bearer null".
        if (accessToken == null) {
            return;
        }
        String value = accessToken.toString();
        if (value != null) {
            pRequestContext.getHeaders().add(HttpHeaders.AUTHORIZATION, String.format(AUTHORIZATION_FORMAT, value));
        }
    }
}
