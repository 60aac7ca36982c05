/*
 * Models a runtime model role as an open set: three fixed roles plus Unknown, which keeps any
 * other raw string, so decoding never fails on new role names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RuntimeModelRoleSerializer::class)
sealed interface RuntimeModelRole {
    val raw: String
    data object Primary : RuntimeModelRole { override val raw = "primary" }
    data object Vision : RuntimeModelRole { override val raw = "vision" }
    data object Image : RuntimeModelRole { override val raw = "image" }
    data class Unknown(override val raw: String) : RuntimeModelRole
    companion object {
        /**
         * The of lookup scans only this list; a role object left out here would decode as Unknown.
         */
        val known = listOf(Primary, Vision, Image)
        // Falls back to Unknown so unrecognised roles survive a round trip.
        fun of(raw: String): RuntimeModelRole = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
