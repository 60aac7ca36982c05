package life.lifeos.feature.roomlist.sources

import java.time.Instant
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.sources.ChatSourceState
import life.lifeos.core.featurekit.sources.FolderAction
import life.lifeos.core.featurekit.sources.SourceAction
import life.lifeos.core.featurekit.sources.SourceAvailability
import life.lifeos.core.featurekit.sources.SourceFolder
import life.lifeos.core.featurekit.sources.SourceLabel
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomListSelection
import life.lifeos.feature.roomlist.RoomListModel
import life.lifeos.feature.roomlist.rules.FolderName
import life.lifeos.feature.roomlist.rules.isAutomatic

/**
 * Keeps this source's published state in step with the room list.
 *
 * While the model's scope is active, the folder state, the catalog's rooms and
 * the mute clock are combined into a [LifeosSourceState] shape and published.
 * The source is reset when that collection ends.
 *
 * @param model The model whose scope owns this binding.
 */
fun LifeosSource.follow(model: RoomListModel) {
    val folders = model.folders
    val shape = LifeosSourceState(model.context.localizer)
    model.scope.launch {
        try {
            // Nothing is published until all three flows have emitted once; after that, a change
            // in any of them republishes.
            combine(folders.state, model.context.catalog.rooms, model.mutes.now) { state, rooms, now ->
                shape.of(state.folders, rooms, now)
            }.collect { byId ->
                publish(byId)
            }
        } finally {
            // Runs on cancellation or failure as well as normal completion, so the source is reset
            // however the collection ends.
            reset()
        }
    }
    // Forward each source pick to the folder catalog.
    model.scope.launch {
        model.context.sourceSelection.pick.collect { folders.follow(it) }
    }
}

/**
 * The shelf's shape of the LifeOS source: one place per folder, named as the list names it, each
 * counting the rooms that call for attention at the mute clock's time.
 */
class LifeosSourceState(private val localizer: Localizer) {
    fun of(folders: List<RoomFolder>, rooms: List<RoomEntry>, now: Instant): ChatSourceState =
        ChatSourceState(
            availability = SourceAvailability.Available,
            unread = RoomListSelection.markedCount(null, rooms, now),
            folders = folders.map { folder -> place(folder, rooms, now) },
            add = StringKeys.foldersCreateTitle,
            addTakesChats = true,
            sourceActions = setOf(SourceAction.CreateFolder, SourceAction.OrderFolders),
        )

    // Automatic folders are neither edited, removed nor filled by hand.
    private fun place(folder: RoomFolder, rooms: List<RoomEntry>, now: Instant): SourceFolder =
        SourceFolder(
            id = folder.id,
            label = SourceLabel.Named(FolderName.of(folder, localizer)),
            icon = IconName.FOLDER,
            unread = RoomListSelection.markedCount(folder, rooms, now),
            size = folder.roomIds.size,
            actions = if (folder.isAutomatic) emptySet() else setOf(FolderAction.Edit, FolderAction.Remove),
            acceptsRooms = !folder.isAutomatic,
        )
}
