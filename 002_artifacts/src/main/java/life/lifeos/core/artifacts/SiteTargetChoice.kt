package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishedSite

/** The interpreted target choice plus the existing Sites it was made from. */
class SiteTargetChoice(
    /** The chosen target. */
    val chosen: SiteChoice,
    /** The existing Sites that were read. */
    val sites: List<PublishedSite>,
)
