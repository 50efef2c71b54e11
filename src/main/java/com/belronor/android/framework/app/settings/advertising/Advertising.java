/*
 * Holds the configuration of one advertisement, as the UI parser builds it from a tab's Ad
 * element: its type, id and parameter set. Objects compare by value across all three fields, and
 * null counts as equal only to null.
 */
package com.belronor.android.framework.app.settings.advertising;

import com.belronor.android.framework.map.settings.ConfigParameters;

public class Advertising {

    /**
     * Ads settings.
     */
    private AdvertisingType type; // Ad type
    private String id; // Ad id
    private ConfigParameters adParams; // Ad parameters

    public AdvertisingType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setType(AdvertisingType type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ConfigParameters getAdParams() {
        return adParams;
    }

    public void setAdParams(ConfigParameters adParams) {
        this.adParams = adParams;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field feeds the usual 31-multiplier hash, with null contributing 0, so the result
        // stays consistent with equals.
        result = prime * result + ((adParams == null) ? 0 : adParams.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((type != null) ? type.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Advertising other = (Advertising) obj;
        // Enum constants are singletons, so comparing them by reference is exact and also handles
        // a null type.
        if (type != other.type) {
            return false;
        }
        // Two null ids are equal, and a null id differs from any non-null id.
        if (id == null ? other.id != null : !id.equals(other.id)) {
            return false;
        }
        if (adParams == null) {
            if (other.adParams != null) {
                return false;
            }
        } else if (!adParams.equals(other.adParams)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "Advertising [type=" + type + ", id=" + id + ", adParams=" + adParams + "]";
    }
}
