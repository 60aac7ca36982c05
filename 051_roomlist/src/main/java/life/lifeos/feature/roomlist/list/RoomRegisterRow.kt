/*
 * Renders one room entry of the register by wrapping RoomRow with edge swipe actions, a selection
 * checkbox, a context menu, drag sources and accessibility semantics. A local menu state holds how
 * the action menu was opened. Touch long-press, pointer context clicks and drag actions all write
 * to it, and ActionMenu reads it and resets it to null on dismiss or after a menu action. While
 * `checked` is non-null, the row is in selection mode: taps and long-presses toggle selection, and
 * pointer context menus and chat drags are off. LiftedRow draws a non-interactive copy for the
 * menu's spotlight.
 */
package life.lifeos.feature.roomlist.list

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.onLongClick
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.ChatRowState
import life.lifeos.core.designsystem.ChatRowSurface
import life.lifeos.core.designsystem.EdgeSwipeRow
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.MenuOpening
import life.lifeos.core.designsystem.MenuWidth
import life.lifeos.core.designsystem.SelectionMark
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.contextMenu
import life.lifeos.core.designsystem.dragSource
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.swipeActionSemantics
import life.lifeos.core.featurekit.drag.LocalChatDrag
import life.lifeos.core.featurekit.drag.chatDragSource

/** Semantics property carrying a row's room id. */
val RoomIdKey = SemanticsPropertyKey<String>("RoomId")
/**
 * Delegating to RoomIdKey lets a semantics block write the id as `roomId = ...`, so tests can find
 * a row by its room.
 */
var SemanticsPropertyReceiver.roomId by RoomIdKey

/**
 * One row of the register: edge swipe actions, selection mark, context menu and drag source
 * around a [RoomRow].
 */
@Composable
fun RoomRegisterRow(row: RegisterRow, host: RegisterHost) {
    val room = row.room
    val states = row.flags
    // Null means the menu is closed. Touch and Pointer record how it was opened, and only Pointer
    // highlights the row.
    val menu: MutableState<MenuOpening?> = remember { mutableStateOf(null) }
    val haptic = rememberHaptic()
    val rowInteraction = remember { MutableInteractionSource() }
    // Keyed on haptic, so the same lambda is reused across recompositions until the haptic handle
    // changes. It plays an impact, then opens the menu as Touch.
    val openMenu: () -> Unit = remember(haptic) {
        {
            haptic(Haptic.Impact)
            menu.value = MenuOpening.Touch
        }
    }

    fun open() {
        host.model.open(room)
    }

    fun toggle() {
        host.model.selection.toggle(room.id)
    }

    EdgeSwipeRow(rowSwipeActions(room, states, host)) {
        Box(contentAlignment = Alignment.TopStart) {
            // For example, with `selected` false and a right-click that set menu to Pointer, the
            // row still draws as Selected while the menu is open.
            val rowState =
                if (states.selected || menu.value is MenuOpening.Pointer) ChatRowState.Selected else ChatRowState.Default
            val focusRequester = host.sheets.rowFocus(room.id)
            // The contextMenu handler ignores presses when `checked` is non-null. Chat dragging is
            // also disabled in selection mode, though the separate dragSource stays attached.
            ChatRowSurface(
                state = rowState,
                interaction = rowInteraction,
                modifier =
                    Modifier.contextMenu { press -> if (states.checked == null) menu.value = press }
                        .focusRequester(focusRequester)
                        .combinedClickable(
                            interactionSource = rowInteraction,
                            indication = null,
                            role = Role.Button,
                            // No long-press while a chat drag is in progress.
                            onLongClick =
                                if (LocalChatDrag.current == null) {
                                    // In selection mode a long-press toggles the room's selection,
                                    // like a tap. Otherwise it opens the touch menu.
                                    if (states.checked != null) ::toggle else openMenu
                                } else {
                                    null
                                },
                            onClick = if (states.checked != null) ::toggle else ::open,
                        )
                        .chatDragSource(dragActions(room, host, haptic) { menu.value = MenuOpening.Touch }, enabled = states.checked == null)
                        .dragSource(rowDragging(room.id))
                        .semantics {
                            // Reported as selected when the selected flag is set or the checkbox
                            // is ticked. A `checked` of false or null counts as not ticked.
                            selected = states.selected || states.checked == true
                            roomId = room.id
                            // Long-press action opens the row's menu.
                            onLongClick {
                                // Returning true tells accessibility services the action was
                                // handled. This path opens the menu whatever the selection mode.
                                openMenu()
                                true
                            }
                        }
                        // Accessibility actions for the edge swipes.
                        .swipeActionSemantics()
                        .testTag("room-row"),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Selection mode: a checkbox precedes the row's regular content while
                    // `checked` is non-null.
                    states.checked?.let { checked ->
                        SelectionMark(SelectionMarkKind.Checkbox, checked, Modifier.padding(start = Spacing.step4).testTag("room-row-check"))
                    }
                    // Weight 1f gives the room content all the width left after the optional
                    // checkbox.
                    Box(Modifier.weight(1f)) {
                        RoomRow(room, states, row.avatar, onClick = { host.model.open(room) })
                    }
                }
            }
            // Both onDismiss and the menu's completion callback set the state back to null, which
            // also drops the Pointer highlight.
            ActionMenu(
                opening = menu.value,
                onDismiss = { menu.value = null },
                width = MenuWidth.Wide,
                spotlight = { LiftedRow(row) },
            ) { RoomMenu(room, host) { menu.value = null } }
        }
    }
}

/** Copy of the row without click handling, shown lifted by the action menu. */
@Composable
private fun LiftedRow(row: RegisterRow) {
    val liftInteraction = remember { MutableInteractionSource() }
    // Uses its own interaction source and a null click handler, so the lifted copy shows no press
    // feedback from the real row and does not react to taps.
    ChatRowSurface(state = ChatRowState.Default, interaction = liftInteraction) {
        RoomRow(row.room, row.flags, row.avatar, null)
    }
}
