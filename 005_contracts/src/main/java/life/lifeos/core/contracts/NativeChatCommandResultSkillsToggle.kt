/*
 * Result of a chat command that switches one skill on or off, with catalog and mutation revision
 * strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Implements NativeChatCommandResult, the shared command result type.
 */
@Serializable
public data class NativeChatCommandResultSkillsToggle(
    @SerialName("catalogRevision")
    public val catalogRevision: String, 
    @SerialName("enabled")
    public val enabled: Boolean,
    @SerialName("mutationRevision")
    public val mutationRevision: String,
    @SerialName("skillId")
    public val skillId: String,
) : NativeChatCommandResult
