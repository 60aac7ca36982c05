/*
 * Carries one agent's Telegram integration status as a serializable record, pairing the desired
 * state with an optional observed state and several generation strings. Both state fields are read
 * and written through their own custom serializers rather than the default enum handling.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramIntegrationStatus(
    @SerialName("agentId")
    public val agentId: String,
    @SerialName("bot")
    @EncodeDefault
    public val bot: TelegramIntegrationStatusBot? = null,
    @SerialName("credentialGeneration")
    public val credentialGeneration: String,
    @SerialName("desiredState")
    @Serializable(with = TelegramIntegrationStateSerializer::class)
    public val desiredState: TelegramIntegrationState,
    @SerialName("errorCode")
    @EncodeDefault
    public val errorCode: String? = null,
    @SerialName("integrationId")
    public val integrationId: String,
    @SerialName("maintenanceGeneration")
    public val maintenanceGeneration: String,
    @SerialName("observedGeneration")
    @EncodeDefault
    public val observedGeneration: String? = null,
    @SerialName("observedState")
    @EncodeDefault
    @Serializable(with = TelegramIntegrationStatusObservedStateSerializer::class)
    public val observedState: TelegramIntegrationStatusObservedState? = null,
    @SerialName("replacementGeneration")
    @EncodeDefault
    public val replacementGeneration: String? = null,
)
