/*
 * Holds a Country together with a list of NewsSite entries through plain accessors; both stay null
 * until set.
 */
package all.newspapers.core.model;

import java.util.List;

public class Catalog {

    private Country country;
    private List<NewsSite> sites;

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setSites(List<NewsSite> sites) {
        this.sites = sites;
    }

    public List<NewsSite> getSites() {
        return sites;
    }
}
