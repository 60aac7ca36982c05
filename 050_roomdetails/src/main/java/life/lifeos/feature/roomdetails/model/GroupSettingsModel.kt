package life.lifeos.feature.roomdetails.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.network.ImagePreparationFailure
import life.lifeos.core.sync.RoomDraftRules
import life.lifeos.feature.roomdetails.rules.GroupSettingsDraft

/**
 * State of a group settings sheet: the staged [GroupSettingsDraft],
 * its photo staging, and the ordered save that applies it.
 */
class GroupSettingsModel(
    val details: RoomDetailsModel,
    /** Live room at open time — seeds the draft baseline only. */
    room: RoomInfo,
) {
    /**
     * Sheet state: the draft, whether a save is running, and the last failure.
     */
    data class State(
        val draft: GroupSettingsDraft,
        val saving: Boolean = false,
        val failure: SettingsFailure? = null,
    )

    private val mutableState = MutableStateFlow(State(GroupSettingsDraft.of(room)))

    /**
     * Screen-observable sheet state; mutations happen only through this model.
     */
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Whether the staged draft differs from [room] and so produces a patch.
     */
    fun changed(room: RoomInfo): Boolean = state.value.draft.plan(room) != null

    /**
     * Whether a photo is currently set, staged or inherited.
     */
    fun hasPhoto(room: RoomInfo): Boolean = when (state.value.draft.photo) {
        is GroupSettingsDraft.Photo.Replace -> true
        GroupSettingsDraft.Photo.Remove -> false
        // With nothing staged, the photo is inherited from the room's custom revision.
        GroupSettingsDraft.Photo.Keep -> GroupSettingsDraft.customRevision(room) != null
    }

    fun edit(change: (GroupSettingsDraft) -> GroupSettingsDraft) =
        mutableState.update { it.copy(draft = change(it.draft)) }

    // Ignored while a save is running; the text is clipped to its maximum length.
    fun updateTitle(value: String) {
        if (!state.value.saving) edit { it.copy(title = RoomDraftRules.clipped(value, 120)) }
    }

    fun updateDescription(value: String) {
        if (!state.value.saving) edit { it.copy(description = RoomDraftRules.clipped(value, 500)) }
    }

    /** Validates and stages a chosen photo. */
    suspend fun stagePhoto(source: ByteArray) {
        val avatar = try {
            details.services.prepareAvatar(source)
        } catch (cancelled: CancellationException) {
            // Rethrown before the broader catches so cancellation is not turned into a rejected
            // photo.
            throw cancelled
        } catch (failure: ImagePreparationFailure) {
            return rejectPhoto(failure.reason.code)
        } catch (broken: Exception) {
            // Any other failure is reported as an invalid photo too.
            return rejectPhoto(broken::class.simpleName ?: "undecodable")
        }
        // A successful staging also clears any earlier failure.
        mutableState.update { it.copy(draft = it.draft.copy(photo = GroupSettingsDraft.Photo.Replace(avatar)), failure = null) }
    }

    fun rejectPhoto(reason: String) {
        mutableState.update { it.copy(failure = SettingsFailure.InvalidPhoto) }
        details.logger.warning("room_avatar_unreadable", mapOf("room" to details.roomId, "reason" to reason))
    }

    /** Stages photo removal; nothing reaches the server until save. */
    fun stagePhotoRemoval() = edit { it.copy(photo = GroupSettingsDraft.Photo.Remove) }

    /**
     * The ordered save: the photo first, then the text fields, then a
     * timeline refresh. Returns whether everything succeeded. A photo that
     * applied before a text failure is still refreshed onto the timeline.
     */
    suspend fun save(): Boolean {
        val room = details.access?.room ?: return false
        val current = state.value
        // No differences from the live room means nothing is sent.
        val plan = current.draft.plan(room) ?: return false
        // A second save while one is running returns false without touching the state.
        if (current.saving) return false
        mutableState.update { it.copy(saving = true, failure = null) }
        var photoChanged = false
        return try {
            applyAvatar(plan.photo)
            // Set only after applyAvatar returns; if the avatar call throws, this stays false and
            // only the "avatar_changed" code triggers a refresh.
            photoChanged = plan.photo != null
            // Reset to Keep as soon as the avatar call returns, so a retry after a text failure
            // does not upload or remove the photo again.
            edit { it.copy(photo = GroupSettingsDraft.Photo.Keep) } // applied; no longer staged
            plan.input?.let { details.settingsApi.updateGroup(it) }
            details.timeline.refresh()
            true
        } catch (cancelled: CancellationException) {
            // Rethrown so coroutine cancellation is not reported as a save failure by the catch
            // below.
            throw cancelled
        } catch (error: Exception) {
            val failure = details.failureOf("group_settings_save_failed", error)
            // failureOf may return null; the sheet then shows no failure, but the save still
            // returns false.
            if (failure != null) mutableState.update { it.copy(failure = SettingsFailure.of(failure)) }
            // A photo may have landed before the failure; refresh so the
            // timeline shows the current state.
            if (photoChanged || failure?.code == "avatar_changed") details.timeline.refresh()
            false
        } finally {
            // Runs on success, failure and cancellation, so the sheet never stays stuck in saving.
            mutableState.update { it.copy(saving = false) }
        }
    }

    private suspend fun applyAvatar(change: GroupSettingsDraft.PhotoChange?) {
        when (change) {
            is GroupSettingsDraft.PhotoChange.Upload -> {
                val key = details.keys.key(UPLOAD, change.image.bytes)
                details.settingsApi.uploadAvatar(change.image, change.expectedRevision, key)
                // Settled only after the upload returns, so a throwing upload leaves this key
                // unsettled.
                details.keys.settle(UPLOAD)
            }
            is GroupSettingsDraft.PhotoChange.Remove -> {
                val key = details.keys.key(REMOVE, change.expectedRevision.toByteArray())
                details.settingsApi.removeAvatar(change.expectedRevision, key)
                details.keys.settle(REMOVE)
            }
            null -> Unit
        }
    }

    private companion object {
        const val UPLOAD = "avatar-upload"
        const val REMOVE = "avatar-remove"
    }
}
