/*
 * Holds the current protocol version string as a constant.
 */
package org.calnolio.common.protocol;

public final class ProtocolVersion {
    public static final String CURRENT = "4";

    private ProtocolVersion() {
    }
}
