package com.sf.flat.model;

/**
 * Holds a callback name and a size; both start unset, callback as null and size as zero.
 */
public class FileDescriptor {
    public String callback;

    public FileDescriptor() {
        this.callback = null;
        size = 0;
    }

    public int size;
}
