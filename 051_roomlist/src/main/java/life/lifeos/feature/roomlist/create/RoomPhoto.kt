/*
 * Turns bytes from a caller-given loader into a prepared photo for a new room, and publishes
 * progress, the result and any refusal through one StateFlow of PhotoState. choose sets preparing,
 * loads the bytes, prepares them on the work dispatcher and stores a PendingPhoto with a fresh
 * RequestId. Each failure path instead sets a string-key refusal and logs a reason. clear drops
 * both the pending photo and the refusal.
 */
package life.lifeos.feature.roomlist.create

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.network.ImagePreparationFailure
import life.lifeos.core.network.ImageUploadPreparation
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.RequestId
import life.lifeos.feature.roomlist.RoomListContext

class RoomPhoto(
    internal val context: RoomListContext,
    private val work: CoroutineDispatcher = Dispatchers.Default,
) {
    private val mutableState = MutableStateFlow(PhotoState())
    private val logger: Logger = context.logger.child("room-photo")
    val state: StateFlow<PhotoState> = mutableState.asStateFlow()

    suspend fun choose(load: suspend () -> ByteArray?) {
        // Clearing the refusal first hides the previous error while the new attempt runs; a
        // pending photo from an earlier choice stays until it is replaced or cleared.
        mutableState.update { it.copy(preparing = true, refusal = null) }
        try {
            val bytes = load()
            if (bytes == null) {
                refuse(StringKeys.errorsInvalidAvatar, EMPTY_TRANSFER)
            } else {
                // Preparation runs on the work dispatcher, which is Dispatchers.Default unless
                // another is injected, so decoding stays off the caller's thread; its failures
                // arrive as ImagePreparationFailure.
                val prepared = withContext(work) { ImageUploadPreparation.prepare(bytes, context.imageCodec) }
                mutableState.update { it.copy(pending = PendingPhoto(RequestId.next(), prepared)) }
            }
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (refusal: ImagePreparationFailure) {
            refuse(refusalKey(refusal.reason), refusal.reason.code)
        } catch (cause: Exception) {
            // Any other exception maps to the corrupted-image message and logs only the
            // exception's class name.
            refuse(StringKeys.avatarPrepareCorrupted, cause::class.java.simpleName)
        } finally {
            // Runs on success, refusal and cancellation alike, so preparing never stays true.
            mutableState.update { it.copy(preparing = false) }
        }
    }

    fun pickerUnavailable() {
        refuse(StringKeys.conversationArtifactsAttachmentPickerFailed, PICKER_UNAVAILABLE)
    }

    fun clear() {
        mutableState.update { it.copy(pending = null, refusal = null) }
    }

    private fun refuse(key: StringKey, reason: String) {
        mutableState.update { it.copy(refusal = key) }
        logger.warning("room_photo_refused", mapOf("reason" to reason))
    }

    private fun refusalKey(reason: ImagePreparationFailure.Reason): StringKey = when (reason) {
        ImagePreparationFailure.Reason.UnsupportedFormat -> StringKeys.avatarPrepareUnsupportedFormat
        ImagePreparationFailure.Reason.Animated -> StringKeys.avatarPrepareAnimated
        ImagePreparationFailure.Reason.Corrupted -> StringKeys.avatarPrepareCorrupted
        ImagePreparationFailure.Reason.TooManyBytes -> StringKeys.avatarPrepareTooManyBytes
        ImagePreparationFailure.Reason.TooManyPixels -> StringKeys.avatarPrepareTooManyPixels
        ImagePreparationFailure.Reason.EdgeTooLong -> StringKeys.avatarPrepareEdgeTooLong
        ImagePreparationFailure.Reason.CannotFit -> StringKeys.avatarPrepareCannotFit
    }

    private companion object {
        private const val EMPTY_TRANSFER = "empty_transfer"
        private const val PICKER_UNAVAILABLE = "picker_unavailable"
    }
}
