package life.lifeos.core.artifacts

import life.lifeos.core.contracts.PublishSite

/** A site request kept beside the intent text it was made from. */
data class SiteResend(
    val request: PublishSite,
    val intent: String?,
)
