package life.lifeos.core.contracts

/** Encodes/decodes a [CallMedia] as its wire string, preserving unknown values. */
object CallMediaSerializer :
    OpenEnumSerializer<CallMedia>(
        serialName = "CallMedia",
        decode = CallMedia::of,
        rawOf = { it.raw },
    )
