package life.lifeos.core.contracts

/**
 * Pairs of with raw; for any string s, of(s).raw equals s.
 */
internal object OwnMcpStateSerializer : OpenEnumSerializer<OwnMcpState>(
    name = "OwnMcpState",
    parse = OwnMcpState::of,
    raw = { it.raw },
)
