/*
 * Hooks UgcReportReason into OpenEnumSerializer, decoding through of and reading raw back out.
 */
package life.lifeos.core.contracts

object UgcReportReasonSerializer : OpenEnumSerializer<UgcReportReason>(
    serialName = "UgcReportReason",
    decode = UgcReportReason.Companion::of,
    rawOf = { it.raw },
)
