package com.sf.flat.model;

/**
 * Holds a label and a size; both start unset, label as null and size as zero.
 */
public class FileDescriptor {
    public String label;

    public FileDescriptor() {
        this.label = null;
        size = 0;
    }

    public int size;
}
