/*
 * Gives OpenEnumSerializer the serial name, the string-to-reason lookup of, and raw for the
 * reverse mapping.
 */
package life.lifeos.core.contracts

object CompanyTelegramIgnoredReasonSerializer :
    OpenEnumSerializer<CompanyTelegramIgnoredReason>(
        "CompanyTelegramIgnoredReason",
        CompanyTelegramIgnoredReason.Companion::of,
        { it.raw },
    )
