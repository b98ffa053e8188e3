package com.alveza.datasdk.model;

import java.io.Serializable;

/**
 * The latest release. newVersion "0" means the installed version is current; force 1 means the
 * update may not be skipped.
 */
public class ReleaseInfo implements Serializable {
    public String newVersion;
    public String version;
    public String info;
    public String url;
    public int force;
}
