/*
 * Declares the wire names, paths, media types and enums of the OAuth2 API. The Java methods cover
 * only listing access tokens and client management. The auth, token, revoke and delegated routes
 * appear here only as path and media-type constants. Each enum's toString returns the lowercase
 * wire text, not the constant name, so callers writing these values into requests should use
 * toString.
 */
package com.jalbevo.teneo.manager.rest;

import com.jalbevo.teneo.manager.entity.oauth2.AccessToken;
import com.jalbevo.teneo.manager.entity.oauth2.OAuth2Client;
import com.jalbevo.teneo.manager.exception.RestException;

import java.util.List;
import java.util.UUID;

public interface OAuth2 {

    //-------------------------------------------------------------------------------------
    //                                      C O N S T A N T S
    //-------------------------------------------------------------------------------------

    //
    // fields
    //
    String GRANT_TYPE          = "grant_type";
    /**
     * Wire names for request and response fields.
     */
    String CLIENT_ID           = "client_id";
    /**
     * Two spellings of the client id exist, snake_case "client_id" and camelCase "clientId", and
     * code must pick the one its message uses.
     */
    String CLIENTID            = "clientId";
    String CLIENT_SECRET       = "client_secret";
    String USERNAME            = "username";
    String PASSWORD            = "password";
    String ERROR               = "error";
    String ERROR_DESCRIPTION   = "error_description";
    String RESPONSE_TYPE       = "response_type";
    String ACCESS_TOKEN        = "access_token";
    String REFRESH_TOKEN       = "refresh_token";
    String TOKEN               = "token";
    String EXPIRES_IN          = "expires_in";
    /**
     * Request retry fields share the snake_case style of the other wire names.
     */
    String REQUEST_RETRY_COUNT = "request_retry_count";
    String REQUEST_RETRY_DELAY = "request_retry_delay";
    String REDIRECT_URI        = "redirect_uri";
    String CODE                = "code";
    String STATE               = "state";


    //
    // path
    //
    String PATH = "oauth2";


    //
    // POST /auth
    //
    String POST_AUTH_PATH     = "auth";
    /**
     * Takes form-encoded input and answers with HTML, unlike the JSON token endpoint below.
     */
    String POST_AUTH_CONSUMES = "application/x-www-form-urlencoded";
    String POST_AUTH_PRODUCES = "text/html";


    //
    // POST /token
    //
    String POST_TOKEN_PATH     = "token";
    /**
     * The token route takes form-encoded fields and answers with JSON.
     */
    String POST_TOKEN_CONSUMES = "application/x-www-form-urlencoded";
    String POST_TOKEN_PRODUCES = "application/json";


    //
    // POST /revoke
    //
    String POST_REVOKE_PATH     = "revoke";
    /**
     * Declares a consumes type only, with no produces constant.
     */
    String POST_REVOKE_CONSUMES = "application/x-www-form-urlencoded";


    //
    // GET /delegated/saml2
    //
    String GET_DELEGATED_SAML2_PATH     = "delegated/saml2";
    String GET_DELEGATED_SAML2_PRODUCES = "text/html";


    //
    // POST /delegated/saml2
    //
    String POST_DELEGATED_SAML2_PATH     = "delegated/saml2";
    String POST_DELEGATED_SAML2_PRODUCES = "text/html";


    //
    // GET /delegated/notification
    //
    String GET_DELEGATED_NOTIFICATION_PATH     = "delegated/notification";
    String GET_DELEGATED_NOTIFICATION_PRODUCES = "application/json";


    //
    // GET /access-tokens
    //
    String GET_ACCESS_TOKENS_PATH     = "access-tokens";
    String GET_ACCESS_TOKENS_PRODUCES = "application/json";


    //
    // GET /delegated/start-login-url
    //
    String GET_DELEGATED_START_LOGIN_URL_PATH     = "delegated/start-login-url";
    String GET_DELEGATED_START_LOGIN_URL_PRODUCES = "text/plain";


    //
    // GET /delegated/saml2/metadata
    //
    String GET_DELEGATED_SAML2_METADATA_PATH     = "delegated/saml2/metadata";
    /**
     * SAML2 metadata is served as XML, while the other delegated SAML2 routes produce HTML.
     */
    String GET_DELEGATED_SAML2_METADATA_PRODUCES = "text/xml";



    //
    // GET /clients
    //
    String GET_CLIENTS_PATH = "clients";
    String GET_CLIENTS_PRODUCES = "application/json";


    //
    // GET /clients/:clientId
    //
    String GET_CLIENT_PATH = "clients/{clientId}";
    /**
     * {clientId} in this template is named like the pClientId parameter of the client methods.
     */
    String GET_CLIENT_PRODUCES = "application/json";


    //
    // POST /clients
    //
    String POST_CLIENT_PATH = "clients";
    String POST_CLIENT_PRODUCES = "application/json";
    String POST_CLIENT_CONSUMES = "application/json";


    //
    // PUT /clients/:clientId
    //
    String PUT_CLIENT_PATH = "clients/{clientId}";
    String PUT_CLIENT_PRODUCES = "application/json";
    String PUT_CLIENT_CONSUMES = "application/json";


    //
    // DELETE /clients/:clientId
    //
    String DELETE_CLIENT_PATH = "clients/{clientId}";


    //-------------------------------------------------------------------------------------
    //                                      E N U M S
    //-------------------------------------------------------------------------------------

    //
    // Grant Types
    //
    public static enum GrantType {

        /**
         * toString gives the wire text, so AUTHORIZATION_CODE prints "authorization_code".
         * Enum.valueOf still expects the constant name, so valueOf("password") throws, and parsing
         * wire text means comparing against toString.
         */
        AUTHORIZATION_CODE("authorization_code"),
        PASSWORD("password"),
        REFRESH_TOKEN("refresh_token"),
        CLIENT_CREDENTIALS("client_credentials");

        private String grantType;

        private GrantType(String pGrantType) {
            grantType = pGrantType;
        }

        public String toString() {
            return grantType;
        }

    }


    //
    // Response Types
    //
    public static enum ResponseType {

        /**
         * Same pattern: CODE prints "code" and TOKEN prints "token".
         */
        CODE("code"),
        TOKEN("token");

        private String code;

        private ResponseType(String pCode) {
            code = pCode;
        }

        public String toString() {
            return code;
        }

    }


    //
    // Error Types
    //
    public static enum ErrorType {

        /**
         * Error codes print in snake_case, so INVALID_GRANT appears as "invalid_grant" in an error
         * field.
         */
        INVALID_CLIENT("invalid_client"),
        UNAUTHORIZED_CLIENT("unauthorized_client"),
        INVALID_GRANT("invalid_grant"),
        INTERNAL_ERROR("internal_error"),
        INVALID_REQUEST("invalid_request"),
        NOT_IMPLEMENTED("not_implemented"),
        METHOD_NOT_ALLOWED("method_not_allowed");

        private String code;

        private ErrorType(String pCode) {
            code = pCode;
        }

        public String toString() {
            return code;
        }

    }


    //
    // interface
    //
    List<AccessToken> getAccessTokens() throws RestException;



    /**
     * Client calls follow the list, fetch, create, update and delete pattern of the clients
     * constants.
     */
    List<OAuth2Client> getClients() throws RestException;


    OAuth2Client getClient(UUID pClientId) throws RestException;


    OAuth2Client createClient(OAuth2Client pClient) throws RestException;


    /**
     * The path id and the client body are separate inputs.
     */
    OAuth2Client updateClient(UUID pClientId, OAuth2Client pClient) throws RestException;


    void deleteClient(UUID pClientId) throws RestException;

}
