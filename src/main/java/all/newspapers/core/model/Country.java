/*
 * Wraps a country code as a Serializable value; getName returns that same code.
 */
package all.newspapers.core.model;

import java.io.Serializable;

public class Country implements Serializable {
    private String code;

    public Country(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return code;
    }
}
