/*
 * Declares client calls for discovery accounts: list, fetch, create, update and delete by UUID.
 * The interface also has settings reads for one account and for discovery as a whole. Each call
 * has a path constant under PATH and its media types, and throws RestException. Settings come back
 * as Setting lists, which Settings.Builder.putAll can turn into a Settings instance.
 */
package com.jalbevo.teneo.manager.rest;

import com.jalbevo.teneo.manager.entity.Setting;
import com.jalbevo.teneo.manager.entity.discovery.DiscoveryAccount;
import com.jalbevo.teneo.manager.exception.RestException;

import java.util.List;
import java.util.UUID;

public interface Discovery {

    //
    // path
    //
    String PATH = "discovery";


    //
    // GET /accounts
    //
    String GET_ACCOUNTS_PATH     = "accounts";
    String GET_ACCOUNTS_PRODUCES = "application/json";


    //
    // GET /accounts/:accountId
    //
    String GET_ACCOUNT_PATH     = "accounts/{accountId}";
    String GET_ACCOUNT_PRODUCES = "application/json";


    //
    // GET /accounts/:accountId/settings
    //
    String GET_ACCOUNT_SETTINGS_PATH     = "accounts/{accountId}/settings";
    /**
     * This route nests under one account and is separate from the top-level settings route
     * declared below.
     */
    String GET_ACCOUNT_SETTINGS_PRODUCES = "application/json";


    //
    // POST /accounts
    //
    String POST_ACCOUNT_PATH     = "accounts";
    String POST_ACCOUNT_PRODUCES = "application/json";
    String POST_ACCOUNT_CONSUMES = "application/json";


    //
    // PUT /accounts/:accountId
    //
    String PUT_ACCOUNT_PATH     = "accounts/{accountId}";
    String PUT_ACCOUNT_PRODUCES = "application/json";
    String PUT_ACCOUNT_CONSUMES = "application/json";


    //
    // DELETE /accounts/:accountId
    //
    String DELETE_ACCOUNT_PATH  = "accounts/{accountId}";


    //
    // GET /settings
    //
    String GET_SETTINGS_PATH     = "settings";
    String GET_SETTINGS_PRODUCES = "application/json";


    //
    // interface
    //
    List<DiscoveryAccount> getAccounts() throws RestException;


    DiscoveryAccount getAccount(UUID pAccountId) throws RestException;


    DiscoveryAccount createAccount(DiscoveryAccount pAccount) throws RestException;


    /**
     * The path id and the body are passed separately, as in the other update calls.
     */
    DiscoveryAccount updateAccount(UUID pAccountId, DiscoveryAccount pAccount) throws RestException;


    void deleteAccount(UUID pAccountId) throws RestException;


    /**
     * Paired with the account-scoped settings path; pAccountId fills its {accountId} segment.
     */
    List<Setting> getAccountSettings(UUID pAccountId) throws RestException;


    /**
     * Takes no id and pairs with the top-level settings path.
     */
    List<Setting> getSettings() throws RestException;

}
