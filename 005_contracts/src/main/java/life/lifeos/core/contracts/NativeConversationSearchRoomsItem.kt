/*
 * Pairs a room id with the search outcome reported for it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class NativeConversationSearchRoomsItem(
    val outcome: NativeConversationSearchOutcome,
    val roomId: String,
)
