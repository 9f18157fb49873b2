package com.syterex.github.gzuliyujiang.oaid;

/**
 * Stand-in for the relocated open-source OAID library's result callback.
 */
public interface IGetter {

    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception error);
}
