package life.lifeos.core.contracts

/** Encodes/decodes a [CallMedia] as its wire string, preserving unknown values. */
object CallMediaSerializer :
    OpenEnumSerializer<CallMedia>(
        name = "CallMedia",
        fromRaw = CallMedia::of,
        toRaw = { it.raw },
    )
