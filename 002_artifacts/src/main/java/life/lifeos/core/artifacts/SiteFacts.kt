package life.lifeos.core.artifacts

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.RoomArtifact

/**
 * What the room claims about a `site` artifact's insides, labeled with the
 * member fingerprint the claim was read from.
 */
@Serializable
data class SiteFacts(
    /** Null = no `<title>`. */
    val title: String? = null,
    /** `sha256/name` of each member of the site, sorted. */
    val members: List<String>? = null,
) {
    /** Whether these facts were read from exactly these [members]. */
    fun fits(members: List<RoomArtifact>): Boolean = (this.members ?: emptyList()) == fingerprint(members)

    /**
     * Sorting makes the fingerprint ignore member order, so members [a, b] and [b, a] fit the same
     * facts; stored null members fit only an empty list.
     */
    companion object {
        /** Facts for [title], labeled with the fingerprint of [members]. */
        fun of(title: String?, members: List<RoomArtifact>): SiteFacts =
            SiteFacts(title = title, members = fingerprint(members))

        /** The sorted `sha256/name` list that [fits] compares. */
        fun fingerprint(members: List<RoomArtifact>): List<String> =
            members.map { "${it.sha256}/${it.name}" }.sorted()
    }
}
