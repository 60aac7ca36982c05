package life.lifeos.feature.roomlist.search

import life.lifeos.core.contracts.ContactSummary
import life.lifeos.core.contracts.MessageSearchHit
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.network.ApiError

/**
 * Everything the search tab shows: the typed [term], the three result groups, and the
 * in-flight / failed state of tapping a contact to create its private chat. Each group is
 * its own [FeedState].
 */
data class SearchView(
    val term: String,
    val contacts: FeedState<ContactSummary>,
    val rooms: FeedState<RoomInfo>,
    val messages: FeedState<MessageSearchHit>,
    /** True while tapping a contact is creating the DM. */
    val creating: Boolean,
    /** Set when creating the DM failed. */
    val creationError: ApiError?,
)
