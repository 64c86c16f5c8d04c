/*
 * Holds the app's two custom permission names as string constants, one for C2D messages and one
 * for map reception.
 */
package it.sellalio.eat24;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="it.sellalio.eat24.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="it.sellalio.eat24.permission.MAPS_RECEIVE";
    }
}
