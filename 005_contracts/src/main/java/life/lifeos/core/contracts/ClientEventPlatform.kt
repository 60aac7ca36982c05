/*
 * Models the client platform as an open set: three known objects plus Unknown, which keeps any
 * other raw string, all serialized through ClientEventPlatformSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ClientEventPlatformSerializer::class)
public sealed interface ClientEventPlatform {
    public val raw: String

    public data object Web : ClientEventPlatform {
        override val raw: String = "web"
    }

    public data object Android : ClientEventPlatform {
        override val raw: String = "android"
    }

    public data object Ios : ClientEventPlatform {
        override val raw: String = "ios"
    }

    /**
     * A data class, so two Unknown values holding the same raw string compare equal.
     */
    public data class Unknown(
        override val raw: String,
    ) : ClientEventPlatform

    public companion object {
        /**
         * of searches only this list, so of("android") gives Android while of("tv") gives
         * Unknown("tv").
         */
        public val known: List<ClientEventPlatform> = listOf(Web, Android, Ios)

        // Falls back to Unknown so values not listed in known survive a round trip.
        public fun of(raw: String): ClientEventPlatform = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
