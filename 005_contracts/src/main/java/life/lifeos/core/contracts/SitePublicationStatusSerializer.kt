package life.lifeos.core.contracts

/**
 * Decoding goes through of, so unknown strings fall back to Unknown.
 */
object SitePublicationStatusSerializer : OpenEnumSerializer<SitePublicationStatus>(
    name = "SitePublicationStatus",
    of = SitePublicationStatus.Companion::of,
    raw = { it.raw },
)
