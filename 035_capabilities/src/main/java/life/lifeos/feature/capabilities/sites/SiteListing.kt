package life.lifeos.feature.capabilities.sites

import life.lifeos.core.artifacts.SiteLink
import life.lifeos.core.contracts.PublishedSite

/**
 * Everything needed to draw one site card: the [site] itself, the [roomTitle] it was declared in,
 * and its parsed [link], which may be `null`.
 */
data class SiteListing(
    val site: PublishedSite,
    val roomTitle: String,
    val link: SiteLink?,
)
