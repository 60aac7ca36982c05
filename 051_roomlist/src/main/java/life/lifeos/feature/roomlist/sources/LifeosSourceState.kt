package life.lifeos.feature.roomlist.sources

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import life.lifeos.feature.roomlist.RoomListModel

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
