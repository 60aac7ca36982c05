package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Физическая форма я-устройства.
 *
 * [Phone]/[Tablet]/[Computer] — канонические формы. [Unknown] — forward-compat
 * fallback ([of]/[AuthSessionDeviceFormSerializer]), как в [AuthSessionDevicePlatform].
 * Сборка с новой формой не ломает декод.
 */
@Serializable(with = AuthSessionDeviceFormSerializer::class)
public sealed interface AuthSessionDeviceForm {
    public val raw: String

    public data object Phone : AuthSessionDeviceForm { override val raw: String = "phone" }
    public data object Tablet : AuthSessionDeviceForm { override val raw: String = "tablet" }
    public data object Computer : AuthSessionDeviceForm { override val raw: String = "computer" }

    public data class Unknown(override val raw: String) : AuthSessionDeviceForm

    public companion object {
        /**
         * A new form must also be listed here, or `of` returns it as Unknown.
         */
        public val known: List<AuthSessionDeviceForm> = listOf(Phone, Tablet, Computer)
        /**
         * Exact, case-sensitive match: "Phone" becomes Unknown("Phone"), which keeps the original
         * string in raw.
         */
        public fun of(raw: String): AuthSessionDeviceForm = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
