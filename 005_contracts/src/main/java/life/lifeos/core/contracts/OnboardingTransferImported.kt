/*
 * Imported variant of an onboarding transfer, holding the client request id and the source chat.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OnboardingTransferImported(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("source")
    val source: OnboardingTransferSource,
) : OnboardingTransfer
