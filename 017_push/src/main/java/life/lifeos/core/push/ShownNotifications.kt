/*
 * Clears shown notifications; clearRoom does nothing unless an implementation overrides it.
 */
package life.lifeos.core.push

interface ShownNotifications {
    fun clearConversations()
    fun clearRoom(roomId: String) {}
}
