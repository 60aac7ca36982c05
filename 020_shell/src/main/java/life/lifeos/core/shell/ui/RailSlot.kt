package life.lifeos.core.shell.ui

import life.lifeos.core.designsystem.RailItemKind
import life.lifeos.core.designsystem.RailItemState

/** A rail row: its shortcut, kind and activation state. */
internal class RailSlot(
    val shortcut: Int,
    val kind: RailItemKind,
    val state: RailItemState,
)
