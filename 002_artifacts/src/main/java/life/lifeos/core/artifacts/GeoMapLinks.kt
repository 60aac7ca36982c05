package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

/**
 * A place card's outbound links to external map providers, together with the [target]
 * they point to.
 */
@Immutable
data class GeoMapLinks(val target: String, val links: List<GeoLink>)
