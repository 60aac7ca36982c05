package life.lifeos.feature.settings.profile

import life.lifeos.core.strings.StringKey

import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AvatarRevisionReceipt
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ImagePreparationFailure
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.support.SettingsReporter

/** Owns avatar upload, retry, adoption, busy state, and the removal
 *  confirmation's lifecycle. */
class AvatarModel(
    private val api: ProfileApi,
    val reporter: SettingsReporter,
    private val preparer: AvatarPreparer,
) {

    private val mutable = MutableStateFlow(State())

    /** A prepared image queued for upload, with its request id and the revision
     *  it expects to replace. */
    class Upload(
        val image: PreparedImage,
        val requestId: String,
        val expectedRevision: String?,
    )

    data class State(
        val revision: String? = null,
        val busy: Boolean = false,
        val retryable: Upload? = null,
        /** Non-null while the removal confirmation is presented. */
        val removal: Removal? = null,
    )

    /** The removal confirmation: whether its request is in flight, and the
     *  failure text to show, if any. */
    data class Removal(
        val busy: Boolean = false,
        val failure: String? = null,
    )

    val state: StateFlow<State> = mutable.asStateFlow()

    /** Adopts the given revision. */
    fun adopt(revision: String?) {
        mutable.update { it.copy(revision = revision) }
    }

    /** Read and prepare a picked source, then upload it. A null result or an
     *  I/O or security failure from [source] becomes a neutral preparation
     *  failure. */
    suspend fun upload(source: suspend () -> ByteArray?) = exclusively {
        // A new pick drops any retained upload, so a later retry can never resend an older image.
        mutable.update { it.copy(retryable = null) }
        val prepared: Result<PreparedImage> = try {
            Result.success(preparer.prepare(read(source)))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Result.failure(error)
        }
        // The expected revision is read here, after preparation, so it reflects any revision
        // adopted while preparing.
        prepared
            .onSuccess { send(Upload(it, requestId = newRequestId(), state.value.revision)) }
            .onFailure {
                if (it is ImagePreparationFailure) {
                    reporter.note("avatar_preparation_refused", mapOf("reason" to it.reason.code))
                    reporter.showError(reporter.texts.text(it.reason.messageKey))
                } else {
                    reporter.toastFailure("avatar_source_failed", it)
                }
            }
    }

    /** The platform gallery cannot be opened. */
    fun pickerUnavailable() {
        reporter.note("avatar_picker_unavailable", emptyMap())
        reporter.showError(reporter.texts.text(StringKeys.conversationArtifactsAttachmentPickerFailed))
    }

    /** Resubmits the retained upload with the same request id and expected
     *  revision. Success replaces the local revision and clears the retained
     *  upload. */
    suspend fun retry() {
        // Nothing is retained after a success, a new pick or a non-retryable failure, so the call
        // returns without a request.
        val upload = state.value.retryable ?: return
        exclusively { send(upload) }
    }

    /** Presents the removal confirmation, only when a revision is known and no
     *  operation is in flight. */
    fun askRemoval() {
        val known = state.value.revision != null
        if (known && !state.value.busy) mutable.update { it.copy(removal = Removal()) }
    }

    /** The confirmation's explicit dismissal. Ignored while the removal request
     *  is in flight. */
    fun cancelRemoval() {
        // A removal with busy set survives dismissal; an idle or absent one becomes null.
        mutable.update { current ->
            current.copy(removal = current.removal?.takeIf { it.busy })
        }
    }

    /** Removes the avatar and adopts the revision the server reports. Without a
     *  known revision no request is made and the confirmation closes. */
    suspend fun remove() {
        val known = state.value.revision
        // This also closes a confirmation opened before the revision was cleared.
        if (known == null) {
            mutable.update { it.copy(removal = null) }
            return
        }
        exclusively {
            // The confirmation stays open in its busy form, which makes cancelRemoval ignore
            // dismissal until the request ends.
            mutable.update { it.copy(retryable = null, removal = Removal(busy = true)) }
            val removed: Result<AvatarRevisionReceipt> = try {
                Result.success(api.removeAvatar(known, clientRequestId = newRequestId()))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Result.failure(error)
            }
            removed
                .onSuccess { mutable.update { current -> current.copy(revision = it.avatarRevision, removal = null) } }
                .onFailure { refuseRemoval(reporter.failed("avatar_remove_failed", it)) }
        }
    }

    /** A source that yields no bytes, or fails with an I/O or security error,
     *  becomes the neutral image-preparation failure. */
    private suspend fun read(source: suspend () -> ByteArray?): ByteArray {
        // Every unreadable case uses this preparation failure, so upload reports it through the
        // preparation-refused path with its reason.
        val unreadable = ImagePreparationFailure(ImagePreparationFailure.Reason.Corrupted)
        return try {
            // Other exceptions from source propagate unchanged and end as a generic source failure
            // in upload.
            source() ?: throw unreadable
        } catch (failed: IOException) {
            reporter.note("avatar_source_unreadable", mapOf("error" to failed.javaClass.simpleName))
            throw unreadable
        } catch (denied: SecurityException) {
            reporter.note("avatar_source_unreadable", mapOf("error" to denied.javaClass.simpleName))
            throw unreadable
        }
    }

    private suspend fun send(upload: Upload) {
        val uploaded: Result<AvatarRevisionReceipt> = try {
            Result.success(api.uploadAvatar(upload.image, upload.expectedRevision, upload.requestId))
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Result.failure(error)
        }
        uploaded.onSuccess {
            mutable.update { current -> current.copy(revision = it.avatarRevision, retryable = null) }
            reporter.toast(StringKeys.settingsPersonalAvatarSaved)
        }.onFailure { failure ->
            val classified = reporter.failed("avatar_upload_failed", failure)
            // The upload, with its original request id, is kept only when the classified failure
            // allows a retry. Otherwise any retained one is cleared.
            mutable.update { current ->
                current.copy(retryable = upload.takeIf { classified.mayOfferRetry })
            }
            refuse(classified, StringKeys.errorsProfileAvatarChanged)
        }
    }

    private fun refuse(failure: ApiError, changed: StringKey) {
        // A cancelled request produces no error message.
        if (failure.isCancellation) return
        val texts = reporter.texts
        reporter.showError(
            if (failure.code == "avatar_changed") texts.text(changed) else texts.message(failure),
        )
    }

    /** Removal shows its outcome inside the confirmation rather than through the
     *  shared error. Cancellation shows nothing, and a transport failure falls
     *  back to the generic removal copy. */
    private fun refuseRemoval(failure: ApiError) {
        val texts = reporter.texts
        val ownFailure = when {
            failure.isCancellation -> null
            failure is ApiError.Transport -> texts.text(StringKeys.peopleAvatarRemoveFailed)
            failure.code == "avatar_changed" -> texts.text(StringKeys.errorsProfileAvatarChangedOnRemove)
            else -> texts.message(failure)
        }
        // On failure the confirmation stays presented with its failure text, or none after a
        // cancellation, and busy returns to false.
        mutable.update { it.copy(removal = Removal(failure = ownFailure)) }
    }

    /** One in-flight avatar operation at a time; a call while another runs does
     *  nothing. */
    private suspend fun exclusively(work: suspend () -> Unit) {
        // The check and the set are separate steps, so callers are expected to invoke operations
        // from one dispatcher. The reset in finally releases busy even when the work throws or is
        // cancelled.
        if (mutable.value.busy) return
        mutable.update { it.copy(busy = true) }
        try {
            work()
        } finally {
            mutable.update { it.copy(busy = false) }
        }
    }

    /** Per operation, stable across its retries. */
    private fun newRequestId(): String = UUID.randomUUID().toString().lowercase()

    private companion object {
        const val AVATAR_CHANGED = "avatar_changed"
    }
}

/** String key of the message shown for each avatar preparation failure reason. */
val ImagePreparationFailure.Reason.messageKey
    get() =
        when (this) {
            // The when has no else branch, so adding a Reason fails to compile until it gets a
            // message key here.
            ImagePreparationFailure.Reason.UnsupportedFormat -> StringKeys.avatarPrepareUnsupportedFormat
            ImagePreparationFailure.Reason.Animated -> StringKeys.avatarPrepareAnimated
            ImagePreparationFailure.Reason.Corrupted -> StringKeys.avatarPrepareCorrupted
            ImagePreparationFailure.Reason.TooManyBytes -> StringKeys.avatarPrepareTooManyBytes
            ImagePreparationFailure.Reason.TooManyPixels -> StringKeys.avatarPrepareTooManyPixels
            ImagePreparationFailure.Reason.EdgeTooLong -> StringKeys.avatarPrepareEdgeTooLong
            ImagePreparationFailure.Reason.CannotFit -> StringKeys.avatarPrepareCannotFit
        }
