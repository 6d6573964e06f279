package tha.agency.theme.block10;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
