/*
 * Plugs SitePublicationStatus into OpenEnumSerializer, decoding through of and encoding through
 * raw.
 */
package life.lifeos.core.contracts

object SitePublicationStatusSerializer : OpenEnumSerializer<SitePublicationStatus>(
    serialName = "SitePublicationStatus",
    decode = SitePublicationStatus.Companion::of,
    rawOf = { it.raw },
)
