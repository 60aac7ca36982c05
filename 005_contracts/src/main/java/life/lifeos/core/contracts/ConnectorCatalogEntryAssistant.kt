/*
 * Serializable connector state plus an optional scope set; @EncodeDefault writes scopeSet even
 * when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ConnectorCatalogEntryAssistant(
    @EncodeDefault
    val scopeSet: ConnectorScopeSet? = null,
    val state: ConnectorState
)
