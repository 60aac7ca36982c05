/*
 * Describes an admitted outcome in which messageId and turn are required when deserialized, while
 * limited may be omitted and defaults to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CompanyTelegramIngressOutcomeAdmitted(
    @SerialName("limited")
    public val limited: String? = null,
    @SerialName("messageId")
    public val messageId: String,
    @SerialName("turn")
    public val turn: Boolean,
) : CompanyTelegramIngressOutcome
