// Stand-in for the MSA OAID SDK's IIdentifierListener: told whether OAID is supported (XApp passes this::initOaid).
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
