/*
 * Reads and replaces the admin settings as JSON lists under the admin/settings path of the given
 * target. Any failure, including an Error, is caught as Throwable and rethrown as the
 * RestException from handleAndThrow.
 */
package com.jalbevo.teneo.manager.client.rest;

import com.jalbevo.teneo.manager.entity.Setting;
import com.jalbevo.teneo.manager.exception.RestException;
import com.jalbevo.teneo.manager.rest.Admin;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;

import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Handles the administrative tasks.
 *
 */
public class AdminRest extends AbstractRest implements Admin, SettingsRest {

    public AdminRest(WebTarget pWebTarget, Marker pMarker) {
        super(LoggerFactory.getLogger(AdminRest.class), pWebTarget.path("admin"), pMarker);
    }

    @Override
    public List<Setting> getSettings() throws RestException {
        logger.debug(marker, "{} called", "settings");
        try {
            // The ArrayList copy hands the caller a modifiable list separate from the one that was
            // deserialized.
            return new ArrayList<>(webTarget.path("settings")
                    .request(MediaType.APPLICATION_JSON)
                    .get(new GenericType<List<Setting>>() {
                    }));
        } catch (Throwable e) {
            throw handleAndThrow(e);
        }
    }

    @Override
    public List<Setting> updateSettings(List<Setting> pSettings) throws RestException {
        logger.debug(marker, "{} called", "settings");
        try {
            // Returns the list the server sends back in the PUT response, not the list that was
            // passed in.
            return webTarget.path("settings")
                    .request(MediaType.APPLICATION_JSON)
                    .put(Entity.entity(pSettings, MediaType.valueOf(MediaType.APPLICATION_JSON)), new GenericType<List<Setting>>() {
                    });
        } catch (Throwable e) {
            throw handleAndThrow(e);
        }
    }
}
