/*
 * Builds FailureRetry's serializer from OpenEnumSerializer, with FailureRetry.of as the decoder
 * and raw as each value's string.
 */
package life.lifeos.core.contracts

internal object FailureRetrySerializer : OpenEnumSerializer<FailureRetry>(
    serialName = "FailureRetry",
    decode = FailureRetry.Companion::of,
    rawOf = { it.raw },
)
