/*
 * Carries one page of history events together with an optional cursor for the following page.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeHistoryPage(
    @SerialName("events") val events: List<RuntimeScopeHistoryEvent>,
    @SerialName("nextCursor") @EncodeDefault val nextCursor: String? = null,
)
