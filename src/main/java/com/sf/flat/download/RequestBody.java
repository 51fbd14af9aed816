/*
 * Body supplied by the caller; a negative content length sends no size header.
 */
package com.sf.flat.download;

import java.io.OutputStream;

public interface RequestBody {
    void writeTo(OutputStream writer);
    long getContentLength();
}
