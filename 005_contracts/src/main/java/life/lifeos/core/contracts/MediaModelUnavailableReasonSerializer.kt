package life.lifeos.core.contracts

/**
 * Encoding writes raw, so an Unknown value round-trips unchanged.
 */
object MediaModelUnavailableReasonSerializer : OpenEnumSerializer<MediaModelUnavailableReason>(
    name = "MediaModelUnavailableReason",
    decode = MediaModelUnavailableReason::of,
    encode = { it.raw },
)
