package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppNavigateResponseOpened(
    @SerialName("view")
    val view: AppView,
) : AppNavigateResponse
