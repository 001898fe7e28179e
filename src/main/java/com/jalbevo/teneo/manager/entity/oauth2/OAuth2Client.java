/*
 * Describes an OAuth2 client registration as a serializable, JAXB-bound value under the
 * oauth2Client element. The shorter constructors chain into the eight-argument one, so name,
 * description, type, redirect URI, the two grant flags and the two inquire URLs are assigned in
 * one place. No constructor sets id or secret; they stay null unless unmarshalling or a subclass
 * fills them. equals and hashCode cover the same ten fields, so instances behave consistently as
 * map keys or set members.
 */
package com.jalbevo.teneo.manager.entity.oauth2;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = OAuth2Client.ROOT_ELEMENT)
public class OAuth2Client implements Serializable {
	private static final long serialVersionUID = 1L;
	public final static String ROOT_ELEMENT = "oauth2Client";

	/**
	 * equals compares this field with == because enum constants are singletons.
	 */
	public enum Type {
		DISCOVERY,
		INQUIRE,
		STUDIO,
		ADMIN
	}

	@XmlElement
	protected UUID id;

	@XmlElement
	protected String name;

	@XmlElement
	protected String description;

	@XmlElement
	protected String secret;

	@XmlElement
	protected Type type;

	/**
	 * Defaults to an empty string rather than null. The shorter constructors also pass an empty
	 * string, so only an explicit null given to the eight-argument constructor, or unmarshalling,
	 * leaves it null.
	 */
	@XmlElement
	protected String redirectUri = "";

	/**
	 * Both grant flags start true for the no-arg constructor. Every other constructor overwrites
	 * them with its arguments.
	 */
	@XmlElement
	protected boolean resourceOwnerPasswordCredentials = true;

	@XmlElement
	protected boolean clientCredentials = true;

	@XmlElement
	protected String inquireQueryUrl;

	@XmlElement
	protected String inquireImporterUrl;

	public OAuth2Client() {}

	public OAuth2Client(String pName, String pDescription, Type pType,
	                    String pRedirectUri,
	                    boolean pClientCredentials, boolean pResourceOwnerPasswordCredentials,
	                    String pInquireQueryUrl, String pInquireImporterUrl) {
		this.name = pName;
		this.description = pDescription;
		this.type = pType;
		this.redirectUri = pRedirectUri;

		this.clientCredentials = pClientCredentials;
		this.resourceOwnerPasswordCredentials = pResourceOwnerPasswordCredentials;

		this.inquireQueryUrl = pInquireQueryUrl;
		this.inquireImporterUrl = pInquireImporterUrl;
	}

	public OAuth2Client(String pName, String pDescription, Type pType,
	                    boolean pClientCredentials, boolean pResourceOwnerPasswordCredentials) {
		// Delegates to the seven-argument constructor with null inquire URLs, which then supplies
		// an empty redirect URI. For example, new OAuth2Client("n", "d", Type.ADMIN, true, false)
		// ends with redirectUri "", inquireQueryUrl null, clientCredentials true and
		// resourceOwnerPasswordCredentials false.
		this(pName, pDescription, pType, pClientCredentials, pResourceOwnerPasswordCredentials, null, null);
	}

	public OAuth2Client(String pName, String pDescription, Type pType,
	                    boolean pClientCredentials, boolean pResourceOwnerPasswordCredentials,
	                    String pInquireQueryUrl, String pInquireImporterUrl) {
		// In every constructor the client-credentials flag comes before the resource-owner flag,
		// the reverse of the field order. Swapping the two booleans still compiles.
		this(pName, pDescription, pType, "",
		     pClientCredentials, pResourceOwnerPasswordCredentials,
		     pInquireQueryUrl, pInquireImporterUrl);
	}

	public UUID getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getSecret() {
		return secret;
	}

	public Type getType() {
		return type;
	}

	public String getRedirectUri() {
		return redirectUri;
	}

	public boolean isClientCredentials() {
		return clientCredentials;
	}

	public boolean isResourceOwnerPasswordCredentials() {
		return resourceOwnerPasswordCredentials;
	}

	public String getInquireQueryUrl() {
		return inquireQueryUrl;
	}

	public String getInquireImporterUrl() {
		return inquireImporterUrl;
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer("OAuth2Client{");
		sb.append("id=").append(id);
		sb.append(", name='").append(name).append('\'');
		sb.append(", description='").append(description).append('\'');
		sb.append(", secret='").append(secret).append('\'');
		sb.append(", type=").append(type);
		sb.append(", redirectUri=").append(redirectUri);
		sb.append(", resourceOwnerPasswordCredentials=").append(resourceOwnerPasswordCredentials);
		sb.append(", clientCredentials=").append(clientCredentials);
		sb.append(", inquireQueryUrl='").append(inquireQueryUrl).append('\'');
		sb.append(", inquireImporterUrl='").append(inquireImporterUrl).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Comparing with getClass instead of instanceof means a subclass instance never equals a
		// plain OAuth2Client, even with identical fields.
		if (o == null || getClass() != o.getClass()) return false;
		OAuth2Client that = (OAuth2Client)o;
		return resourceOwnerPasswordCredentials == that.resourceOwnerPasswordCredentials &&
		       clientCredentials == that.clientCredentials &&
		       Objects.equals(id, that.id) &&
		       Objects.equals(name, that.name) &&
		       Objects.equals(description, that.description) &&
		       Objects.equals(secret, that.secret) &&
		       type == that.type &&
		       Objects.equals(redirectUri, that.redirectUri) &&
		       Objects.equals(inquireQueryUrl, that.inquireQueryUrl) &&
		       Objects.equals(inquireImporterUrl, that.inquireImporterUrl);
	}

	@Override
	public int hashCode() {
		// Must list exactly the fields equals compares. A field added to one but not the other
		// lets equal objects hash differently.
		return Objects.hash(id, name, description, secret, type, redirectUri, resourceOwnerPasswordCredentials, clientCredentials, inquireQueryUrl,
		                    inquireImporterUrl);
	}
}
