/*
 * Represents an onboarding transfer as either the Skipped object or an Unknown that keeps the raw
 * JSON element. Encoding and decoding go through OnboardingTransferSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = OnboardingTransferSerializer::class)
public sealed interface OnboardingTransfer {
    public data object Skipped : OnboardingTransfer

    public data class Unknown(
        val raw: JsonElement,
    ) : OnboardingTransfer

    public companion object {
    }
}
