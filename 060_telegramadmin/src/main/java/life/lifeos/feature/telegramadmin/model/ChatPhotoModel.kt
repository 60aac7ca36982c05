/*
 * Replaces or clears a chat's photo, turning failures into localized messages for tools.failed.
 * Both public actions go through applying, which holds uploading true during the change and, only
 * on success, refreshes the profile and reports the saved text. replace prepares, size-checks and
 * uploads the bytes before setting the returned id, while remove sets null.
 */
package life.lifeos.feature.telegramadmin.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.featurekit.telegram.writeFailure
import life.lifeos.core.network.ImagePreparationFailure
import life.lifeos.core.network.PreparedImage
import life.lifeos.core.strings.failureText
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramWrite

/**
 * Changes the avatar a chat shows. The photo is uploaded first, and
 * the id the upload answers with is then set as the chat photo.
 */
class ChatPhotoModel(
    private val ports: PhotoPorts,
    private val profile: GroupProfile,
    private val tools: ScreenTools,
) {
    private val mutable = MutableStateFlow(false)
    val uploading: StateFlow<Boolean> = mutable.asStateFlow()

    suspend fun replace(source: ByteArray) = applying(
        saved = StringKeys.telegramChatEditSaved,
        change = {
            val image = prepared(source) ?: return@applying false
            if (image.bytes.size > MAX_MEGABYTES * BYTES_IN_MB) {
                return@applying refuse(tooLarge())
            }

            when (val upload = ports.upload(image)) {
                is TelegramWrite.Accepted -> set(upload.value.id)
                else -> refuse(tools.localizer.writeFailure(upload))
            }
        },
    )

    /** The shared preparation cannot read the file, so say so. */
    fun unreadable() = tools.failed(
        tools.localizer.failureText(ImagePreparationFailure.Reason.Corrupted.code),
    )

    suspend fun remove() = applying(
        saved = StringKeys.telegramChatEditPhotoRemoved,
        change = { set(null) },
    )

    /**
     * Returns true when failureOf finds no failure in the setPhoto result; otherwise it shows that
     * text and returns false.
     */
    private suspend fun set(uploadId: String?): Boolean =
        tools.localizer.failureOf(ports.setPhoto(uploadId))
            ?.let { refuse(it.text) }
            ?: true

    /**
     * Shows the text when there is one and always returns false, so callers can return its result
     * as a failed change.
     */
    private fun refuse(text: String?): Boolean {
        if (text != null) tools.failed(text)

        return false
    }

    private suspend fun applying(
        saved: StringKey,
        change: suspend () -> Boolean,
    ) {
        // A call made while another change is still running is ignored, so a second tap cannot
        // start a second upload.
        if (mutable.value) return

        mutable.value = true
        // On failure the flag is cleared without refreshing the profile or reporting success;
        // refuse has already shown any message.
        if (!change()) {
            mutable.value = false
            return
        }

        profile.refresh()
        tools.done(tools.localizer.text(saved))
        mutable.value = false
    }

    private suspend fun prepared(source: ByteArray): PreparedImage? = try {
        ports.prepare(source)
    } catch (cancelled: CancellationException) {
        // Cancellation is passed on, not reported as a failed preparation.
        throw cancelled
    } catch (failed: ImagePreparationFailure) {
        // TooManyBytes gets the same limit message as the size check in replace; other reasons use
        // the localized text for their code.
        refuse(
            if (failed.reason == ImagePreparationFailure.Reason.TooManyBytes) {
                tooLarge()
            } else {
                tools.localizer.failureText(failed.reason.code)
            },
        )

        null
    }

    private fun tooLarge(): String =
        tools.localizer.text(StringKeys.telegramChatEditPhotoTooLarge, mapOf("limit" to MAX_MEGABYTES))

    private companion object {
        /** The largest photo accepted, in megabytes, and what the message names. */
        private const val MAX_MEGABYTES = 10
        const val BYTES_IN_MB = 1024 * 1024
    }
}
