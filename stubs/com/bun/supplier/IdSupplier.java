// Stand-in for the MSA OAID SDK's IdSupplier: what XApp reads from it.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
