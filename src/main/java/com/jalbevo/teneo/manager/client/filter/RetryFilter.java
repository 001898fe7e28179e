package com.jalbevo.teneo.manager.client.filter;

import com.jalbevo.teneo.manager.client.TeneoManagerClient;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.client.ClientRequestContext;
import javax.ws.rs.client.ClientResponseContext;
import javax.ws.rs.client.ClientResponseFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Filter which intercepts the unauthorized response.
 *
 */
public class RetryFilter implements ClientResponseFilter {

    private static final Logger logger = LoggerFactory.getLogger(RetryFilter.class);

    public static final String SKIP_RETRY_RESPONSE_FILTER = "com.jalbevo.teneo.manager.RetryFilter.skip";

    private final TeneoManagerClient teneoManagerClient;

    public RetryFilter(TeneoManagerClient pTeneoManagerClient) {
        this.teneoManagerClient = pTeneoManagerClient;
    }

    @Override
    public void filter(ClientRequestContext pClientRequestContext, ClientResponseContext pClientResponseContext) throws IOException {
        // Check that we're not on a retry for the status. This prevents from going to a recursive loop.
        Object retryProperty = pClientRequestContext.getProperty(SKIP_RETRY_RESPONSE_FILTER);
        // Retried requests carry this property as the String "true", so their responses are not
        // retried again.
        if ("true".equals(retryProperty)) {
            return;
        }

        // Only 401 responses are handled, and a null client leaves no way to refresh tokens.
        if (pClientResponseContext.getStatus() != Response.Status.UNAUTHORIZED.getStatusCode() || teneoManagerClient == null) {
            return;
        }

        // We got unauthorized error.
        int count = 0;
        // Runs at most getRequestRetryCount() times; zero or less passes the original 401 through
        // untouched. The status checked here is the one copied in by repeatRequest.
        while (pClientResponseContext.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode() && count < teneoManagerClient.getRequestRetryCount()) {
            try {
                teneoManagerClient.forceRefreshTokens();
                if (repeatRequest(pClientRequestContext, pClientResponseContext)) {
                    return;
                }
                count++;
                // The delay only follows a retry that still got 401.
                Thread.sleep(teneoManagerClient.getRequestRetryDelay());
            } catch (Exception e) {
                logger.error("Error retrying the request", e);
                throw new IOException(e);
            }
        }

    }

    /**
     * Performs the repeated request with the new tokens. The response's status would be updated according to the last repeated request and true is returned if the status is authorized.
     *
     * @param pClientRequestContext  the context
     * @param pClientResponseContext the response
     * @return true if the retry was successful (status wasn't unauthorized)
     */
    private boolean repeatRequest(ClientRequestContext pClientRequestContext, ClientResponseContext pClientResponseContext) throws IOException {

        WebTarget webTarget = pClientRequestContext.getClient().target(pClientRequestContext.getUri());
        Invocation.Builder builder = webTarget.request(pClientRequestContext.getMediaType());
        MultivaluedMap<String, Object> headers = pClientRequestContext.getHeaders();
        // The rejected bearer header is dropped so the rebuilt request does not resend it.
        headers.remove("Authorization");
        builder.headers(headers);

        // Mark this as a retry call.
        builder.property(SKIP_RETRY_RESPONSE_FILTER, "true");

        Invocation invocation;
        if (pClientRequestContext.getEntity() == null) {
            invocation = builder.build(pClientRequestContext.getMethod());
        } else {
            invocation = builder.build(pClientRequestContext.getMethod(), Entity.entity(pClientRequestContext.getEntity(), pClientRequestContext.getMediaType()));
        }

        // This call should not go through the filter
        Response nextResponse = invocation.invoke();

        // With no body in the retry response, the original response body is left in place and the
        // retry response is closed. Otherwise the replaced body is closed.
        if (nextResponse.hasEntity()) {
            pClientResponseContext.getEntityStream().close();
            pClientResponseContext.setEntityStream(nextResponse.readEntity(InputStream.class));
        } else {
            nextResponse.close();
        }

        // Headers are replaced wholesale so they match the retry response, not the original 401.
        MultivaluedMap<String, String> responseHeaders = pClientResponseContext.getHeaders();
        responseHeaders.clear();
        responseHeaders.putAll(nextResponse.getStringHeaders());

        // The status is copied last, after the body and headers, so the caller sees the retry
        // result as one response.
        pClientResponseContext.setStatus(nextResponse.getStatus());
        return pClientResponseContext.getStatus() != Response.Status.UNAUTHORIZED.getStatusCode();
    }

}
