package net.pelrazo.hq.authz.shared;

import java.io.Serializable;

/**
 * A subject (user) on whose behalf calls are made.
 */
public class AuthzSubjectValue implements Serializable {

    private Integer id;
    private String name;

    public AuthzSubjectValue(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
