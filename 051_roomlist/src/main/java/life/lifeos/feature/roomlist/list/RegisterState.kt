package life.lifeos.feature.roomlist.list

import life.lifeos.core.featurekit.mainRoomIds
import life.lifeos.core.sync.viewerState
import life.lifeos.feature.roomlist.RoomListModel
import life.lifeos.feature.roomlist.partnerIds

/**
 * One snapshot of a register page: what is shown, the notices over it, and per-room facts taken at
 * one moment.
 */
data class RegisterState(
    val view: RegisterView,
    val notices: NoticesView,
    /**
     * The partner ids for the rooms in [view].
     */
    val partnerIds: List<String>,
    /**
     * What is checked, or null while nothing is.
     */
    val chosen: Set<String>?,
    /**
     * Which rooms in [view] are muted at the mute clock's current reading.
     */
    val mutedRoomIds: Set<String>,
    /**
     * The main room ids of the catalog's rooms; empty by default.
     */
    val mainIds: Set<String> = emptySet(),
) {
    companion object {
        /**
         * Builds the current state for [folderId], which defaults to the selected folder.
         */
        fun of(
            model: RoomListModel,
            folderId: String = model.folders.state.value.selection,
        ): RegisterState {
            // The catalog is read once and shared by the view, the notices and the main ids, so
            // all three describe the same rooms.
            val register = model.context.catalog.state.value
            val view = RegisterView.of(model, folderId, register)
            val notices = NoticesView(
                // A sync error is only reported once the catalog has rooms.
                syncError = if (register.rooms.isNotEmpty()) register.lastSyncError else null,
                // The unread filter's error only shows while that filter is on and the view has rooms.
                unreadError =
                    if (model.filters.value.unreadOnly && view.rooms.isNotEmpty()) model.unread.state.value.error else null,
                folderError = model.folders.state.value.loadError,
                readRefusal = model.actions.state.value.readRefusal,
                invitations = model.invitations.state.value,
                faceConsents = model.faceConsents.state.value,
            )
            // Read once so every room's mute check uses the same instant.
            val now = model.mutes.now.value
            // Each value is read once here, so this state does not follow later changes of its
            // sources.
            return RegisterState(
                view = view,
                notices = notices,
                partnerIds = model.partnerIds(view.rooms),
                chosen = model.selection.state.value,
                mutedRoomIds = view.rooms.filter { it.viewerState.isMuted(now) }.map { it.id }.toSet(),
                mainIds = mainRoomIds(register.rooms),
            )
        }
    }
}
