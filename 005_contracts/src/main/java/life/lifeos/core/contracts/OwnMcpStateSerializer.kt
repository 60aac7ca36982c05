/*
 * Gives OwnMcpState's of and raw to OpenEnumSerializer under the serial name OwnMcpState.
 */
package life.lifeos.core.contracts

internal object OwnMcpStateSerializer : OpenEnumSerializer<OwnMcpState>(
    serialName = "OwnMcpState",
    decode = OwnMcpState::of,
    rawOf = { it.raw },
)
