/*
 * Lists the distinct visual states in which a chat row can appear.
 */
package life.lifeos.core.designsystem

/** Visual state of a chat row. */
public enum class ChatRowState {
    Default,
    Selected,
    Open,
    DropTarget,
}
