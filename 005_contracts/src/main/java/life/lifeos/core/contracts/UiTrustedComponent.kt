/*
 * Names the trusted prompt surfaces as an open set. Six singletons carry fixed raw strings, and
 * Unknown holds any other string, so a component name outside the list is kept rather than
 * dropped.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Component identity for the trusted prompt surfaces; raw values outside the known set are kept
 *  as [Unknown]. */
@Serializable(with = UiTrustedComponentSerializer::class)
sealed interface UiTrustedComponent {
    val raw: String

    // --- known-component vocabulary ---
    data object SecretField : UiTrustedComponent { override val raw = "SecretField" }
    data object CredentialForm : UiTrustedComponent { override val raw = "CredentialForm" }
    data object CaptchaInput : UiTrustedComponent { override val raw = "CaptchaInput" }
    data object Clarify : UiTrustedComponent { override val raw = "Clarify" }
    data object Approval : UiTrustedComponent { override val raw = "Approval" }
    data object ScreenShare : UiTrustedComponent { override val raw = "ScreenShare" }

    data class Unknown(override val raw: String) : UiTrustedComponent

    companion object {
        /**
         * A new singleton must also be listed here, or of returns Unknown for its raw string.
         */
        val known: List<UiTrustedComponent> =
            listOf(SecretField, CredentialForm, CaptchaInput, Clarify, Approval, ScreenShare)
        /**
         * For example, "ScreenShare" gives ScreenShare, while "Captcha" gives Unknown("Captcha").
         */
        fun of(raw: String): UiTrustedComponent = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
