/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.draleto.omkaltoum.projetmusic;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "music.sample.com.omkaltom.permission.C2D_MESSAGE";
    }
}
