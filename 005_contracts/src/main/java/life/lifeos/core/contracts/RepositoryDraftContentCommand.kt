/*
 * Wraps a repository write command as one kind of draft content, with an optional
 * ExecuteRepositoryCommand intent that is null when omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class RepositoryDraftContentCommand(
    @SerialName("command")
    public val command: RepositoryWriteCommand,
    @SerialName("intent")
    public val intent: ExecuteRepositoryCommand? = null,
) : RepositoryDraftContent
