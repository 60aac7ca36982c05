/*
 * Serializes reasons as their raw string and decodes them through of.
 */
package life.lifeos.core.contracts

public object VoiceModeUnavailableReasonSerializer : OpenEnumSerializer<VoiceModeUnavailableReason>(
    "VoiceModeUnavailableReason",
    VoiceModeUnavailableReason::of,
    { it.raw },
)
