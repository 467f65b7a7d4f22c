// Stand-in for the MSA (MIIT) device-id supplier interface.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
