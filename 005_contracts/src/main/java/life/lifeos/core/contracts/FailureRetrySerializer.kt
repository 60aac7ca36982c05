package life.lifeos.core.contracts

/**
 * Decodes through of, so unrecognised strings become Unknown; encodes raw unchanged.
 */
internal object FailureRetrySerializer : OpenEnumSerializer<FailureRetry>(
    name = "FailureRetry",
    decodeOf = FailureRetry.Companion::of,
    encodeFrom = { it.raw },
)
