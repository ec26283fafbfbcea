package com.altalix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission names from the manifest, exposed as string constants.
         */
        public static final String C2D_MESSAGE="com.altalix.permission.C2D_MESSAGE";;
        public static final String MAPS_RECEIVE="com.altalix.permission.MAPS_RECEIVE";;
    }
}
