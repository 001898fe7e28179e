/*
 * Common type for REST clients that return a settings list, so a caller can read settings from any
 * of them the same way.
 */
package com.jalbevo.teneo.manager.client.rest;

import com.jalbevo.teneo.manager.entity.Setting;
import com.jalbevo.teneo.manager.exception.RestException;

import java.util.List;

/**
 * A REST client that reads a settings list: AdminRest, DiscoveryRest and InquireRest.
 */
public interface SettingsRest {

    List<Setting> getSettings() throws RestException;
}
