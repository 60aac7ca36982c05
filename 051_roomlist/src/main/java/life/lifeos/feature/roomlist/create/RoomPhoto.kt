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

/**
 * Holds the chosen room photo and why a choice was refused, exposed read-only through state.
 */
internal class RoomPhoto(
    internal val context: RoomListContext,
    private val work: CoroutineDispatcher = Dispatchers.Default,
) {
    private val mutableState = MutableStateFlow(PhotoState())
    private val logger: Logger = context.logger.child("room-photo")
    val state: StateFlow<PhotoState> = mutableState.asStateFlow()

    suspend fun choose(load: suspend () -> ByteArray?) {
        // A new attempt hides the previous refusal but keeps any earlier pending photo until this
        // one succeeds.
        mutableState.update { it.copy(busy = true, refusalKey = null) }
        try {
            val bytes = load()
            if (bytes == null) {
                refuse(StringKeys.ErrorsInvalidAvatar, EMPTY_TRANSFER)
            } else {
                // Image preparation runs on the work dispatcher, off the caller's context.
                val prepared = withContext(work) { ImageUploadPreparation.prepare(bytes, context.imageCodec) }
                mutableState.update { it.copy(pendingPhoto = PendingPhoto(RequestId.next(), prepared)) }
            }
        } catch (cancellation: CancellationException) {
            // Rethrown so cancellation is not caught below and reported as a corrupted image.
            throw cancellation
        } catch (refusal: ImagePreparationFailure) {
            refuse(refusalKey(refusal.reason), refusal.reason.code)
        } catch (cause: Exception) {
            // Only the exception class name is logged, never its message.
            refuse(StringKeys.AvatarPrepareCorrupted, cause::class.java.simpleName)
        } finally {
            // Runs on every exit, including cancellation, so busy never stays set.
            mutableState.update { it.copy(busy = false) }
        }
    }

    fun pickerUnavailable() {
        refuse(StringKeys.ConversationArtifactsAttachmentPickerFailed, PICKER_UNAVAILABLE)
    }

    fun clear() {
        mutableState.update { it.copy(pendingPhoto = null, refusalKey = null) }
    }

    private fun refuse(key: StringKey, reason: String) {
        // The pending photo is left untouched, so a failed choice does not discard an earlier good
        // one.
        mutableState.update { it.copy(refusalKey = key) }
        logger.warning("room_photo_refused", mapOf("reason" to reason))
    }

    /**
     * Expression-bodied when must cover every Reason, so a new reason fails compilation until
     * mapped.
     */
    private fun refusalKey(reason: ImagePreparationFailure.Reason): StringKey = when (reason) {
        ImagePreparationFailure.Reason.UnsupportedFormat -> StringKeys.AvatarPrepareUnsupportedFormat
        ImagePreparationFailure.Reason.Animated -> StringKeys.AvatarPrepareAnimated
        ImagePreparationFailure.Reason.Corrupted -> StringKeys.AvatarPrepareCorrupted
        ImagePreparationFailure.Reason.TooManyBytes -> StringKeys.AvatarPrepareTooManyBytes
        ImagePreparationFailure.Reason.TooManyPixels -> StringKeys.AvatarPrepareTooManyPixels
        ImagePreparationFailure.Reason.EdgeTooLong -> StringKeys.AvatarPrepareEdgeTooLong
        ImagePreparationFailure.Reason.CannotFit -> StringKeys.AvatarPrepareCannotFit
    }

    private companion object {
        private const val EMPTY_TRANSFER = "empty_transfer"
        private const val PICKER_UNAVAILABLE = "picker_unavailable"
    }
}
