// Stand-in for jPCT-AE, which is not served: draws nothing; the vector and matrix math is real.
package com.threed.jpct.util;

public final class MemoryHelper {

    private MemoryHelper() {
    }

    /** Asks the VM to collect garbage. */
    public static void compact() {
        System.gc();
    }
}
