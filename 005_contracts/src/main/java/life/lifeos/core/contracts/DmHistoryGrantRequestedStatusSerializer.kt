/*
 * Hands OpenEnumSerializer the status name, of as the parser and each value's raw string as the
 * encoder.
 */
package life.lifeos.core.contracts

object DmHistoryGrantRequestedStatusSerializer : OpenEnumSerializer<DmHistoryGrantRequestedStatus>(
    "DmHistoryGrantRequestedStatus",
    DmHistoryGrantRequestedStatus.Companion::of,
    { it.raw },
)
