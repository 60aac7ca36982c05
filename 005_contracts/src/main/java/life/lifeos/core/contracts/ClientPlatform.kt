/*
 * Open set of client platforms: web, ios and android objects, with Unknown keeping any other raw
 * string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ClientPlatformSerializer::class)
public sealed interface ClientPlatform {
    public val raw: String

    public data object Web : ClientPlatform {
        override public val raw: String = "web"
    }

    public data object Ios : ClientPlatform {
        override public val raw: String = "ios"
    }

    public data object Android : ClientPlatform {
        override public val raw: String = "android"
    }

    /**
     * Unknown is a data class, so two instances with the same raw are equal.
     */
    public data class Unknown(override val raw: String) : ClientPlatform

    public companion object {
        public val known: List<ClientPlatform> = listOf(
            Web,
            Ios,
            Android,
        )

        /**
         * Unlisted values like "desktop" become Unknown("desktop"), and raw gives back the same
         * string.
         */
        public fun of(raw: String): ClientPlatform = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
