package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum: unknown wire values map onto [Unknown] (via [raw]) rather than erroring
 * during decoding.
 */
@Serializable(with = PushPlatformSerializer::class)
sealed interface PushPlatform {
    /** The raw wire value, e.g. "ios". */
    val raw: String

    data object Ios : PushPlatform { override val raw = "ios" }
    data object Android : PushPlatform { override val raw = "android" }
    data object Web : PushPlatform { override val raw = "web" }
    /** Catch-all for any value not listed in [known]. */
    data class Unknown(override val raw: String) : PushPlatform

    companion object {
        /**
         * A platform left out of this list decodes as Unknown.
         */
        val known: List<PushPlatform> = listOf(Ios, Android, Web)
        /**
         * Matching is exact and case-sensitive: "IOS" decodes to Unknown("IOS"), whose raw keeps
         * the string for re-encoding.
         */
        fun of(raw: String): PushPlatform =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
