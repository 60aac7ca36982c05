/*
 * Holds the create form's edits in Compose state and turns them into one create-folder request.
 * The draft trims the title, and canSubmit requires both the draft's own rule and no request in
 * flight. submit reads the draft once, sends it with a client request id taken from intent for
 * that draft, and calls intent.settle only after a success.
 */
package life.lifeos.feature.roomlist.folders

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.CreateRoomFolder
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.api.RoomListApi
import life.lifeos.feature.roomlist.rules.FolderDraft
import life.lifeos.feature.roomlist.rules.IntentId

/**
 * The create form's state and submit: the name, the picked rooms, the in-flight
 * flag, and the failure message.
 */
internal class FolderCreateModel(private val context: RoomListContext, val seed: List<String>) {
    private val api = RoomListApi(context.api)
    private val logger = context.logger.child("room-folders")
    private val intent = IntentId<FolderDraft>()

    var title by mutableStateOf("")
    val chosen = mutableStateOf(seed)
    var busy by mutableStateOf(false)
        private set
    var failure by mutableStateOf<String?>(null)
        private set

    val draft: FolderDraft get() = FolderDraft(title.trim(), chosen.value)
    val canSubmit: Boolean get() = draft.canSubmit(null) && !busy

    suspend fun submit(): RoomFolder? {
        if (!canSubmit) return null
        // Reads the draft once, so edits made while the request is pending do not change the data
        // sent.
        val draft = draft
        busy = true
        failure = null
        try {
            val folder = api.createFolder(CreateRoomFolder(clientRequestId = intent.of(draft), roomIds = draft.roomIds, title = draft.title))
            intent.settle()
            return folder
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            logger.warning("room_folder_create_failed", mapOf("reason" to ApiError.wrap(error).logReason))
            // Only the failure path sets a message; submit returns null here, as it does when
            // canSubmit is false.
            failure = context.localizer.message(error)
            return null
        } finally {
            // Runs on success, failure and cancellation, so the form is always re-enabled.
            busy = false
        }
    }
}
