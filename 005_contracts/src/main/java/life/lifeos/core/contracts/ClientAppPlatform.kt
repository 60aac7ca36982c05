/*
 * Maps platform strings to fixed objects and keeps any other string as Unknown, so a new platform
 * value still maps to an object instead of failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Platform of a client app; unrecognised raw values are kept as [Unknown]. */
@Serializable(with = ClientAppPlatformSerializer::class)
sealed interface ClientAppPlatform {
    val raw: String
    data object Ios : ClientAppPlatform { override val raw = "ios" }
    data object Android : ClientAppPlatform { override val raw = "android" }
    data class Unknown(override val raw: String) : ClientAppPlatform
    companion object {
        val known: List<ClientAppPlatform> = listOf(Ios, Android)
        /**
         * The match is exact and case-sensitive, so "android" gives Android but "IOS" gives
         * Unknown("IOS").
         */
        fun of(raw: String): ClientAppPlatform = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
