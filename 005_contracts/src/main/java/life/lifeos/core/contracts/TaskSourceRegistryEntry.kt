/*
 * Serializable record of one task source in a registry: its connector view, category, level, OAuth
 * client, card flag and optional agent settings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class TaskSourceRegistryEntry(
    @EncodeDefault
    public val agent: TaskSourceAgentProjection? = null,
    public val agentFallback: TaskSourceAgentFallback? = null,
    public val card: Boolean,
    public val category: ConnectorCategory,
    public val level: RepositoryRegistryEntryLevel,
    public val oauth: LifeosClientOAuth,
    public val recommended: Boolean? = null,
    public val taskSource: ConnectorViewTaskSource,
)
