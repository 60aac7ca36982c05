package life.lifeos.core.contracts

/** Serializes [HermesLinkState] as its plain raw string. */
object HermesLinkStateSerializer : OpenEnumSerializer<HermesLinkState>(
    serialName = "HermesLinkState",
    rawOf = { it.raw },
    decode = HermesLinkState.Companion::of,
)
