package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Viewer-scoped history mutations.
 */
@Serializable
data class ViewerHistoryChanges(
    @SerialName("hidden")
    val hidden: List<String>? = null,
    @SerialName("historyClearedThrough")
    val historyClearedThrough: String? = null,
)
