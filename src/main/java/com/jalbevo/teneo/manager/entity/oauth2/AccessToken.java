/*
 * Holds an access token's value, type, client type, user logon and expiry, all as strings. JAXB
 * binds the fields under the accessToken XML element, and callers read them through getters only.
 */
package com.jalbevo.teneo.manager.entity.oauth2;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = AccessToken.ROOT_ELEMENT)
public class AccessToken implements Serializable {
	private final static long serialVersionUID = 1L;
	public final static String ROOT_ELEMENT = "accessToken";

	@XmlElement
	protected String token;

	@XmlElement
	protected String type;

	@XmlElement
	protected String clientType;

	@XmlElement
	protected String userLogon;

	@XmlElement
	protected String expiresAtDate;

	/**
	 * Leaves every field null. With no setters, values come only from JAXB writing the annotated
	 * fields or from a subclass.
	 */
	public AccessToken() {}

	public String getToken() {
		return token;
	}

	public String getType() {
		return type;
	}

	public String getClientType() {
		return clientType;
	}

	public String getUserLogon() {
		return userLogon;
	}

	public String getExpiresAtDate() {
		return expiresAtDate;
	}

}
