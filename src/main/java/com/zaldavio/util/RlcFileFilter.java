package com.zaldavio.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter showing directories and files with the given extension.
 */
public class RlcFileFilter extends FileFilter {
    private final String extension;

    public RlcFileFilter(String extension) {
        this.extension = extension;
    }

    @Override
    public boolean accept(File f) {
        // Directories are accepted so the chooser can navigate. The extension match ignores case,
        // so "rlc" accepts "A.RLC".
        return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension.toLowerCase());
    }

    @Override
    public String getDescription() {
        return "RLGC files (*." + extension + ")";
    }
}
