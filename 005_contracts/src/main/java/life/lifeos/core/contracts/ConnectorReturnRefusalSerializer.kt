/*
 * Gives OpenEnumSerializer ConnectorReturnRefusal.of as decoder and each value's raw string.
 */
package life.lifeos.core.contracts

public object ConnectorReturnRefusalSerializer : OpenEnumSerializer<ConnectorReturnRefusal>(
    serialName = "ConnectorReturnRefusal",
    decode = ConnectorReturnRefusal::of,
    rawOf = { it.raw },
)
