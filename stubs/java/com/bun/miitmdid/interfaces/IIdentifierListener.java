// Stand-in for the device-id (OAID) SDK, which this app cannot have: see README.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
