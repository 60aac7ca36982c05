/*
 * Gives OpenEnumSerializer ConnectorReturnReason.of as decoder and each value's raw string.
 */
package life.lifeos.core.contracts

public object ConnectorReturnReasonSerializer : OpenEnumSerializer<ConnectorReturnReason>(
    serialName = "ConnectorReturnReason",
    decode = ConnectorReturnReason::of,
    rawOf = { it.raw },
)
