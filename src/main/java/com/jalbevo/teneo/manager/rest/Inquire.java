/*
 * Declares one call, a JSON settings read under PATH returned as Setting entities, which throws
 * RestException on failure.
 */
package com.jalbevo.teneo.manager.rest;

import com.jalbevo.teneo.manager.entity.Setting;
import com.jalbevo.teneo.manager.exception.RestException;

import java.util.List;

public interface Inquire {

    //
    // path
    //
    String PATH = "inquire";


    //
    // GET /settings
    //
    String GET_SETTINGS_PATH = "settings";
    String GET_SETTINGS_PRODUCES = "application/json";



    List<Setting> getSettings() throws RestException;


}
