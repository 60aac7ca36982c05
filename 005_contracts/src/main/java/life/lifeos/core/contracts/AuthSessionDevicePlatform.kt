package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Платформа я-устройства.
 *
 * [Web]/[Ios]/[Android]/[Windows]/[Linux] — известные платформы. [Unknown] —
 * forward-compat fallback ([of]/[AuthSessionDevicePlatformSerializer]): новая платформа
 * не роняет декод — сборка её не распознаёт, а [Unknown] хранит `raw` as-is.
 */
@Serializable(with = AuthSessionDevicePlatformSerializer::class)
public sealed interface AuthSessionDevicePlatform {
    public val raw: String

    public data object Web : AuthSessionDevicePlatform { override val raw: String = "web" }
    public data object Ios : AuthSessionDevicePlatform { override val raw: String = "ios" }
    public data object Android : AuthSessionDevicePlatform { override val raw: String = "android" }
    public data object Windows : AuthSessionDevicePlatform { override val raw: String = "windows" }
    public data object Linux : AuthSessionDevicePlatform { override val raw: String = "linux" }

    /** Forward-compat: значение с сервера, неизвестное этой сборке. */
    public data class Unknown(override val raw: String) : AuthSessionDevicePlatform

    public companion object {
        /**
         * Raw strings must stay distinct, because `of` takes the first match in this list.
         */
        public val known: List<AuthSessionDevicePlatform> = listOf(Web, Ios, Android, Windows, Linux)

        /**
         * Unrecognised values keep the server string verbatim in raw. Unknown("web") built
         * directly is not equal to Web, so known strings should go through `of`.
         */
        public fun of(raw: String): AuthSessionDevicePlatform =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
