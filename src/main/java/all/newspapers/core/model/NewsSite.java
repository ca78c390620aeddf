/*
 * Holds one news site as a Serializable value with name, URL, country code, favorite flag and a
 * RecordAction that starts as INSERTED. Equality and hash use only name, URL and country code, so
 * two copies differing in favorite flag or action are equal.
 */
package all.newspapers.core.model;

import java.io.Serializable;

public class NewsSite implements Serializable {
    private String name;
    private String url;
    private String countryCode;
    private boolean favorite;
    private RecordAction action = RecordAction.INSERTED;


    public NewsSite() {
    }

    /**
     * Takes the URL first and the name last, the reverse of the four-argument constructor;
     * favorite stays false.
     */
    public NewsSite(String url, String countryCode, String name) {
        this.url = url;
        this.countryCode = countryCode;
        this.name = name;
    }


    public NewsSite(String name, String url, boolean favorite, String countryCode) {
        this.name = name;
        this.url = url;
        this.favorite = favorite;
        this.countryCode = countryCode;
    }


    public String getName() {
        return name;
    }

    public void setAction(RecordAction action) {
        this.action = action;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public RecordAction getAction() {
        return action;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewsSite newsSite = (NewsSite) o;

        // Null-safe: two null names count as equal, a null and a non-null name do not.
        if (name != null ? !name.equals(newsSite.name) : newsSite.name != null) return false;
        if (url != null ? !url.equals(newsSite.url) : newsSite.url != null) return false;
        return countryCode != null ? countryCode.equals(newsSite.countryCode) : newsSite.countryCode == null;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields with multiplier 31, nulls as 0, so equal sites hash
        // alike.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
        return result;
    }
}
