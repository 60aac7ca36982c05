/*
 * Payload for the ignored outcome, whose reason field is encoded by
 * CompanyTelegramIgnoredReasonSerializer rather than by the default serializer for that type.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CompanyTelegramIngressOutcomeIgnored(
    @SerialName("reason")
    @Serializable(with = CompanyTelegramIgnoredReasonSerializer::class) val reason: CompanyTelegramIgnoredReason,
) : CompanyTelegramIngressOutcome
