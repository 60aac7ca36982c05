package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Client platform (web / iOS / Android). Open enum: a wire value that is not known
 * becomes [Unknown] instead of failing to decode.
 */
@Serializable(with = AppClientPlatformSerializer::class)
sealed interface AppClientPlatform {
    val raw: String

    data object Web : AppClientPlatform { override val raw = "web" }
    data object Ios : AppClientPlatform { override val raw = "ios" }
    data object Android : AppClientPlatform { override val raw = "android" }
    data class Unknown(override val raw: String) : AppClientPlatform

    companion object {
        /**
         * A new platform must also be listed here, or of() decodes it as Unknown.
         */
        val known: List<AppClientPlatform> = listOf(Web, Ios, Android)
        /**
         * Build values through of(): a directly built Unknown("web") is not equal to Web.
         */
        fun of(raw: String): AppClientPlatform = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
