package life.lifeos.core.contracts

/**
 * The single lenient serializer for [PublishedSiteStatus]: tokens are lifted through
 * [PublishedSiteStatus.Companion.of] and values are written as their [PublishedSiteStatus.raw] token.
 */
public object PublishedSiteStatusSerializer :
    OpenEnumSerializer<PublishedSiteStatus>("PublishedSiteStatus", PublishedSiteStatus.Companion::of, { it.raw })
