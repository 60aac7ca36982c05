package life.lifeos.core.shell.ui

import life.lifeos.core.sync.RoomCatalog

/** The room catalog's phase, how many rooms are loaded, whether more remain, and how to load them. */
internal class ShareCatalog(
    val phase: RoomCatalog.Phase,
    val loaded: Int,
    val more: Boolean,
    val loadMore: suspend () -> Unit,
)
