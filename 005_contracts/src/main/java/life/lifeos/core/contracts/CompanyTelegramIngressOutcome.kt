package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Sealed, so implementations such as CompanyTelegramIngressOutcomeAdmitted must stay in this
 * package and module.
 */
@Serializable(with = CompanyTelegramIngressOutcomeSerializer::class)
public sealed interface CompanyTelegramIngressOutcome {
    public data object Queued : CompanyTelegramIngressOutcome

    /** Keeps the raw JSON of an outcome that is not one of the known variants. */
    public data class Unknown(
        public val raw: JsonElement,
    ) : CompanyTelegramIngressOutcome

    public companion object
}
