package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The outcome of a relay send.
 *
 * Wire shape is a discriminated union. [Unknown] preserves any case this version does not model.
 */
@Serializable(with = CompanyTelegramSendOutcomeSerializer::class)
sealed interface CompanyTelegramSendOutcome {
    /**
     * An outcome this version does not model, preserved verbatim in [raw].
     */
    data class Unknown(val raw: JsonElement) : CompanyTelegramSendOutcome
}
