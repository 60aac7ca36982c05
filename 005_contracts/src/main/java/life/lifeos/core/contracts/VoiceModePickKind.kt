/*
 * Pick kind as a string-backed sealed type: Photo and File are known, and any other string is kept
 * unchanged in Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

// Open enum: incompatible/future values decode to [Unknown], never throw.
@Serializable(with = VoiceModePickKindSerializer::class)
public sealed interface VoiceModePickKind {
    public val raw: String

    public data object Photo : VoiceModePickKind { override val raw: String = "photo" }
    public data object File : VoiceModePickKind { override val raw: String = "file" }
    public data class Unknown(override val raw: String) : VoiceModePickKind

    public companion object {
        public val known: List<VoiceModePickKind> = listOf(Photo, File)
        /**
         * Matching is exact and case-sensitive, so "photo" gives Photo but "Photo" gives
         * Unknown("Photo").
         */
        public fun of(raw: String): VoiceModePickKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
