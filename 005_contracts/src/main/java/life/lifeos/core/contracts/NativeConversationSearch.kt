/*
 * Models a serialized conversation search result: a "complete" flag plus "hits" and "rooms" lists,
 * each mapped to the JSON key of that name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NativeConversationSearch(@SerialName("complete") val complete: Boolean, @SerialName("hits") val hits: List<NativeConversationHit>, @SerialName("rooms") val rooms: List<NativeConversationSearchRoomsItem>)
