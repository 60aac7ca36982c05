/*
 * Serializable record linking a RoomArtifact to its source message and room, with an optional
 * thread root.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input that lacks threadRootId still decodes, taking null from the default.
 */
@Serializable
data class ArtifactContextSource(
    @SerialName("artifact")
    val artifact: RoomArtifact,
    @SerialName("messageId")
    val messageId: String,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("threadRootId")
    val threadRootId: String? = null,
)
