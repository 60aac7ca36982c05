/*
 * Serializable record of where a room context is anchored within a workspace.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Scope is encoded even when left at its default "room".
 */
@Serializable
data class RoomContextOrigin(
    val anchorAuthor: RoomContextAuthor? = null,
    val anchorMessageId: String,
    val anchorSequence: String,
    @EncodeDefault
    val scope: String = "room",
    val threadRootId: String? = null,
    val workspaceId: String,
)
