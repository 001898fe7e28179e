/*
 * Serializable JAXB record for a user, rooted at the element named by ROOT_ELEMENT, holding an id,
 * an enabled flag, name, logon, email and a list of group ids. It is built through one of three
 * constructors: the six-argument one, the five-argument one that passes a null id on to it, or the
 * no-argument one used by unmarshalling. Its values are read through getters.
 */
package com.jalbevo.teneo.manager.entity.common;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = User.ROOT_ELEMENT)
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String ROOT_ELEMENT = "user";

    @XmlElement
    protected UUID id;

    @XmlElement
    protected boolean enabled;

    @XmlElement
    protected String name;

    @XmlElement
    protected String logon;

    @XmlElement
    protected String email;

    @XmlElement
    protected List<UUID> groupIds;

    public User() {
    }

    public User(boolean pEnabled, String pName, String pLogon, String pEmail, List<UUID> pGroupIds) {
        this(null, pEnabled, pName, pLogon, pEmail, pGroupIds);
    }

    /**
     * The group id list is stored as passed, not copied, so later changes to the caller's list
     * show through getGroupIds and affect equals and hashCode.
     */
    public User(UUID pId, boolean pEnabled, String pName, String pLogon, String pEmail, List<UUID> pGroupIds) {
        this.id = pId;
        this.enabled = pEnabled;
        this.name = pName;
        this.logon = pLogon;
        this.email = pEmail;
        this.groupIds = pGroupIds;
    }

    public UUID getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }

    public String getLogon() {
        return logon;
    }

    public String getEmail() {
        return email;
    }

    public List<UUID> getGroupIds() {
        return groupIds;
    }

    @Override
    public String toString() {
        // Unlike the other entity classes, this text has no class name or braces, for example
        // id=null, enabled=true, name='...'.
        return "id=" + id +
                ", enabled=" + enabled +
                ", name='" + name + '\'' +
                ", logon='" + logon + '\'' +
                ", email='" + email + '\'' +
                ", groupIds=" + groupIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        // groupIds is compared with List equality, so the same ids in a different order make two
        // users unequal.
        return Objects.equals(id, user.id) && Objects.equals(enabled, user.enabled) && Objects.equals(name, user.name) && Objects.equals(logon, user.logon) && Objects.equals(email, user.email) && Objects.equals(groupIds, user.groupIds);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, enabled, name, logon, email, groupIds);
    }
}
