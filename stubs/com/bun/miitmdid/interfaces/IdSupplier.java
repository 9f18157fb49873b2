package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device-identifier SDK's identifier result.
 */
public interface IdSupplier {

    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
