/*
 * Hooks report reasons into OpenEnumSerializer, decoding strings through of and encoding them
 * through raw.
 */
package life.lifeos.core.contracts

object UgcAgentReportReasonSerializer : OpenEnumSerializer<UgcAgentReportReason>(
    "UgcAgentReportReason",
    UgcAgentReportReason.Companion::of,
    { it.raw }
)
