/*
 * Carries a VoIP push token with its environment and optional call kinds.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing calls key decodes as null, while environment and token are required.
 */
@Serializable
data class PushVoipRegistration(
    @SerialName("calls")
    val calls: List<@Serializable(with = PushVoipCallKindSerializer::class) PushVoipCallKind>? = null,
    @SerialName("environment")
    @Serializable(with = PushVoipEnvironmentSerializer::class)
    val environment: PushVoipEnvironment,
    @SerialName("token")
    val token: String,
)
