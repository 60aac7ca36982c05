package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppNavigateResponseRefused(
    @SerialName("reason")
    @Serializable(with = AppNavigateRefusalSerializer::class)
    val reason: AppNavigateRefusal,
) : AppNavigateResponse
