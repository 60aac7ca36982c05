/*
 * Passes of as the decode function and each reason's raw as rawOf.
 */
package life.lifeos.core.contracts

object MediaModelUnavailableReasonSerializer : OpenEnumSerializer<MediaModelUnavailableReason>(
    serialName = "MediaModelUnavailableReason",
    decode = MediaModelUnavailableReason::of,
    rawOf = { it.raw },
)
