/*
 * Gives OpenEnumSerializer the pause reason's string lookup `of`, which keeps unmatched strings as
 * Unknown, and its `raw` string.
 */
package life.lifeos.core.contracts

object HermesLinkOutboundPauseReasonSerializer :
    OpenEnumSerializer<HermesLinkOutboundPauseReason>(
        "HermesLinkOutboundPauseReason",
        HermesLinkOutboundPauseReason.Companion::of,
        { it.raw },
    )
