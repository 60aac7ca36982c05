/*
 * A Route to a room that can also focus a message or a thread root.
 */
package life.lifeos.core.navigation

data class ConversationRoute(
    val roomId: String,
    val focusMessageId: String? = null,
    val threadRootId: String? = null,
) : Route
