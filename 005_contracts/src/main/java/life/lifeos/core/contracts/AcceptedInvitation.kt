/*
 * Holds an inviter name and room id as kotlinx-serializable data.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is missing.
 */
@Serializable
data class AcceptedInvitation(
    @SerialName("inviterName")
    val inviterName: String,
    @SerialName("roomId")
    val roomId: String,
)
