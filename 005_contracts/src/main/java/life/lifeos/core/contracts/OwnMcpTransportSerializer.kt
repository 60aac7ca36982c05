/*
 * Gives OwnMcpTransport's of and raw to OpenEnumSerializer under the name OwnMcpTransport.
 */
package life.lifeos.core.contracts

internal object OwnMcpTransportSerializer : OpenEnumSerializer<OwnMcpTransport>(
    serialName = "OwnMcpTransport",
    decode = OwnMcpTransport::of,
    rawOf = { it.raw },
)
