/*
 * Names the three choices the group call bar button can offer; GroupCallEntry picks one and
 * GroupCallLauncher acts on it.
 */
package life.lifeos.feature.conversation.groupcall

internal enum class BarAction {
    Join,
    Return,
    MoveHere,
}
