/*
 * Accepts only file names starting with "libhoudini", ignoring the directory; a null name is
 * rejected.
 */
package com.baidu.matt.reflect;

import java.io.File;
import java.io.FilenameFilter;

final class HoudiniLibFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String filename) {
        if (filename != null && filename.startsWith("libhoudini")) {
            return true;
        }

        return false;
    }
}
