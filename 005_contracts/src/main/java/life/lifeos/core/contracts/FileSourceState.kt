/*
 * Models a file source's state as an open set: five known states have fixed raw strings, and any
 * other string is kept as Unknown instead of being rejected.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = FileSourceStateSerializer::class)
sealed interface FileSourceState {
    val raw: String

    data object Ready : FileSourceState {
        override val raw: String = "ready"
    }
    data object ReauthRequired : FileSourceState {
        override val raw: String = "reauth_required"
    }
    data object Disconnecting : FileSourceState {
        override val raw: String = "disconnecting"
    }
    data object Unavailable : FileSourceState {
        override val raw: String = "unavailable"
    }
    data object Failed : FileSourceState {
        override val raw: String = "failed"
    }

    data class Unknown(override val raw: String) : FileSourceState

    companion object {
        val known: List<FileSourceState> =
            listOf(Ready, ReauthRequired, Disconnecting, Unavailable, Failed)

        /**
         * Matching is exact and case-sensitive, so "ready" gives Ready but "READY" gives
         * Unknown("READY"), which keeps the raw value for reserializing.
         */
        fun of(raw: String): FileSourceState =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
