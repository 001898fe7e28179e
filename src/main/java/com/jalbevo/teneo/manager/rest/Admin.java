package com.jalbevo.teneo.manager.rest;

import com.jalbevo.teneo.manager.entity.Setting;
import com.jalbevo.teneo.manager.exception.RestException;

import java.util.List;

/**
 * Admin endpoints under "admin". GET and PUT share the "settings" sub-path and differ only in HTTP
 * method.
 */
public interface Admin {

    //-------------------------------------------------------------------------------------
    //                                      C O N S T A N T S
    //-------------------------------------------------------------------------------------

    //
    // path
    //
    String PATH = "admin";


    //
    // GET /settings
    //
    String GET_SETTINGS_PATH     = "settings";
    String GET_SETTINGS_PRODUCES = "application/json";

    //
    // PUT /settings
    //
    String PUT_SETTINGS_PATH     = "settings";
    String PUT_SETTINGS_CONSUMES = "application/json";
    String PUT_SETTINGS_PRODUCES = "application/json";


    //-------------------------------------------------------------------------------------
    //                                   I N T E R F A C E
    //-------------------------------------------------------------------------------------

    List<Setting> getSettings() throws RestException;

    /**
     * Sends the settings as a JSON body and returns the setting list from the response.
     */
    List<Setting> updateSettings(List<Setting> pSettings) throws RestException;
}
