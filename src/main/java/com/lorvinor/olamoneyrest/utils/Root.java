/*
 * Reports whether a su binary exists at either of two fixed system paths.
 */
package com.lorvinor.olamoneyrest.utils;

import java.io.File;

public class Root {


    private static final String[] SU_FILES = {"/system/bin/su", "/system/xbin/su"};

    public boolean getSuFile() {
        boolean isSuPresent = false;
        for (String s : SU_FILES) {
            isSuPresent |= new File(s).exists();
        }
        return isSuPresent;
    }
}
