package life.lifeos.core.artifacts

/** the outcome of loading a site cover */
class SiteCoverState(
    val cover: SiteCover?,
    val failed: Boolean,
    val neutral: Boolean = false,
)
