package com.veldatro.hgpanemrun;

/** Aapt-generated class to help with the use of permissions in code.
  * This file depends only on the permission names declared in 
  * AndroidManifest.xml.
  */
public final class Manifest {
    public static final class permission {
        static public final String C2D_MESSAGE="com.veldatro.hgpanemrun.permission.C2D_MESSAGE";
    }
}
