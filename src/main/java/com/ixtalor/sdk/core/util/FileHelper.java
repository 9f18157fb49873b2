/*
 * Reads a text file from the app's assets, using ApplicationWrapper's context and the reader
 * DemoHelper provides.
 */
package com.ixtalor.sdk.core.util;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.syterex.oaid.DemoHelper;

/**
 * 文件读取
 */
public final class FileHelper {

    /**
     * Reads assets/path as text through the asset reader DemoHelper already has; a missing file
     * gives "".
     */
    public static String getAssetsFileContent(String path) {
        return DemoHelper.loadPemFromAssetFile(ApplicationWrapper.context(), path);
    }
}
