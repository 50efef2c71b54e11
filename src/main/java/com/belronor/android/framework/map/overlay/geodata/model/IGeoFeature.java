/*
 * A parcelable geo feature with a settable href and version, and a release call.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.os.Parcelable;

public interface IGeoFeature extends Parcelable {

    String getHref();
    String getVersion();
    void setHref(String href);
    void setVersion(String version);
    
    void release();
    
}
