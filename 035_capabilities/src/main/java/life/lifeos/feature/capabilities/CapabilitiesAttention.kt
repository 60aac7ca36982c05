/*
 * Publishes how many connectors are in the NeedsAttention state, as attention for the shared menu.
 * The StateFlow starts at Loading. Each refresh sets Loading again, fetches the connector catalog,
 * and then sets either Ready with the count or Failed with the normalized error.
 */
package life.lifeos.feature.capabilities

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.featurekit.MenuAttention
import life.lifeos.core.featurekit.MenuAttentionState

internal class CapabilitiesAttention(
    private val services: CapabilitiesServices,
) : MenuAttention {
    private val mutableState = MutableStateFlow<MenuAttentionState>(MenuAttentionState.Loading)
    override val state: StateFlow<MenuAttentionState> = mutableState.asStateFlow()
    private var revision = 0

    override suspend fun refresh() {
        // Each call takes a new revision, and a result is written only if no later refresh has
        // started since. This stops an older fetch that finishes late from overwriting a newer
        // state.
        val current = ++revision
        mutableState.value = MenuAttentionState.Loading
        try {
            val catalog = services.connectors.catalog().connectors
            if (current == revision) {
                mutableState.value = MenuAttentionState.Ready(
                    catalog.count { it.state == ConnectorState.NeedsAttention },
                )
            }
        } catch (error: CancellationException) {
            // Cancellation must propagate.
            throw error
        } catch (@Suppress("TooGenericExceptionCaught") error: Exception) {
            // Any other failure is normalized for the shared menu.
            val failure = services.failed("menu_attention_failed", error)
            if (current == revision) mutableState.value = MenuAttentionState.Failed(failure)
        }
    }
}
