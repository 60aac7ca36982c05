/*
 * Connects ConnectorResult to OpenEnumSerializer, decoding text through of and encoding each value
 * as its raw string.
 */
package life.lifeos.core.contracts

public object ConnectorResultSerializer : OpenEnumSerializer<ConnectorResult>(
    serialName = "ConnectorResult",
    decode = ConnectorResult.Companion::of,
    rawOf = { it.raw },
)
