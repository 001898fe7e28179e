/*
 * Logs each outgoing REST request at trace level, giving its method, URI and headers in one
 * message. The response filter is left empty, so responses are not logged.
 */
package com.jalbevo.teneo.inquire.client;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A logging filter for REST calls
 */
@Provider
public class LoggingFilter implements ClientRequestFilter, ClientResponseFilter {
    private static final Logger logger = LoggerFactory.getLogger(LoggingFilter.class);

    @Override
    public void filter(ClientRequestContext requestContext) {
        // Checking the level first means the header string is built only when trace output will be
        // written.
        if (logger.isTraceEnabled()) {
            logger.trace("{} {}{}", requestContext.getMethod(),
                    requestContext.getUri(),
                    headersToString(requestContext.getStringHeaders()));
        }
    }

    @Override
    public void filter(ClientRequestContext requestContext, ClientResponseContext responseContext) {
    }


    /**
     * Writes one line per header value, each as a newline, a tab, the name, a colon and a tab,
     * then the value. A header with values a and b gives two lines. A request with no headers
     * gives an empty string.
     */
    private String headersToString(MultivaluedMap<String, String> stringHeaders) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, List<String>> entry : stringHeaders.entrySet()) {
            for (String value : entry.getValue()) {
                sb.append("\n\t").append(entry.getKey()).append(":\t").append(value);
            }
        }

        return sb.toString();
    }
}
