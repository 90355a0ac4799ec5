/*
 * Holds RtErrorCode data apart from the bean: the id, the status code, its description and the
 * related stat-error set. Setters store what they get without checks.
 */
package net.pelrazo.hq.rt.shared;

import java.io.Serializable;
import java.util.Set;

/**
 * Value object of the RtErrorCode entity bean.
 */
public class RtErrorCodeValue implements Serializable {

    /**
     * id is kept separate from code and matches the id field of RtErrorCodePK.
     */
    private Integer id;
    private Integer code;
    private String desc;
    private Set rtStatErrors;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCode() {
        return this.code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the stored Set itself, so changes made through it show in this value.
     */
    public Set getRtStatErrors() {
        return this.rtStatErrors;
    }

    public void setRtStatErrors(Set rtStatErrors) {
        this.rtStatErrors = rtStatErrors;
    }
}
