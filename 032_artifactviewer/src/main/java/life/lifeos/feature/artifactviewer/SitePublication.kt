package life.lifeos.feature.artifactviewer

import life.lifeos.core.artifacts.SiteControls
import life.lifeos.core.artifacts.SiteView

/**
 * What [SiteSurface] publishes about the site it shows: [view] describes the site, [controls]
 * drive and observe the page.
 */
class SitePublication(
    val view: SiteView,
    val controls: SiteControls,
    /** Whether this site's controls should be placed in the bar. */
    val publishInBar: Boolean,
)
