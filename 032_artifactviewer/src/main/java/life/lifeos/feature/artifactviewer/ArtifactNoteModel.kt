/*
 * Holds Compose-observable state for writing a note about a selected region of an artifact and
 * adding it to a conversation draft. load fetches either a text preview, checked against the
 * origin, or an image, and clears any selection. choose, editNote and invalidate then adjust the
 * selection and note. insert re-verifies the selection with the API and appends the formatted text
 * to the destination drafts. While loading or checking is set, load, choose, editNote and insert
 * do nothing, so their requests cannot overlap.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.util.concurrent.CancellationException

import life.lifeos.core.artifacts.ArtifactNoteAvailability
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.ArtifactContextSource
import life.lifeos.core.contracts.ArtifactSelection
import life.lifeos.core.contracts.ArtifactTextContextPreview
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

class ArtifactNoteModel(
    private val origin: ArtifactViewing,
    private val api: ArtifactNoteApi,
    private val destination: NoteDestination,
) {
    var preview by mutableStateOf<ArtifactTextContextPreview?>(null)
        private set
    var image by mutableStateOf<NoteImage?>(null)
        private set
    var selection by mutableStateOf<ArtifactSelection?>(null)
        private set
    var note by mutableStateOf("")
        private set
    var loading by mutableStateOf(false)
        private set
    var checking by mutableStateOf(false)
        private set
    var stale by mutableStateOf(false)
        private set
    var failure by mutableStateOf<NoteFailure?>(null)
        private set
    /**
     * Only ever incremented: load, invalidate, a stale-measurement failure and choose with
     * refreshFields each bump it to mark a new selection generation.
     */
    var fieldVersion by mutableIntStateOf(0)
        private set
    /**
     * Plain field rather than snapshot state; it is set only after a draft append succeeds.
     */
    var insertedSource: ArtifactContextSource? = null
        private set

    val busy: Boolean get() = loading || checking
    /**
     * Whitespace-only notes such as "   " keep this false.
     */
    val canInsert: Boolean
        get() = !busy && selection != null && note.isNotBlank()

    fun editNote(value: String) {
        // Truncation must not leave a dangling high surrogate at the end.
        if (!busy) note = value.take(noteLimit).dropLastWhile(Char::isHighSurrogate)
    }

    /**
     * Passing refreshFields = false changes the selection without bumping fieldVersion; either way
     * earlier stale and failure flags are cleared.
     */
    fun choose(value: ArtifactSelection?, refreshFields: Boolean = true) {
        if (busy) return
        selection = value
        if (refreshFields) fieldVersion += 1
        stale = false
        failure = null
    }

    /**
     * Does not check busy, so it can run during insert; insert then sees stale and discards its
     * result.
     */
    fun invalidate() {
        if (selection == null) return
        selection = null
        fieldVersion += 1
        stale = true
    }

    /**
     * Clears every prior result before fetching, so a failed or refused load leaves no preview,
     * image or selection behind.
     */
    suspend fun load() {
        if (busy) return
        loading = true
        failure = null
        preview = null
        image = null
        selection = null
        fieldVersion += 1
        stale = false
        try {
            if (!ArtifactNoteAvailability.supports(origin.artifact)) {
                refuse(StringKeys.errorsArtifactContextUnsupported, "artifact_context_unsupported", refresh = false)
            } else if (origin.artifact.mime == "text/plain") {
                val opened = api.preview()
                if (ArtifactNoteDraft.sameSource(opened.source, origin)) {
                    preview = opened
                } else {
                    refuse(StringKeys.errorsArtifactContextIntegrity, "artifact_context_source_mismatch", refresh = false)
                }
            } else {
                image = api.image()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            fail(error, "artifact_note_open_failed", opening = true)
        } finally {
            loading = false
        }
    }

    suspend fun insert(): Boolean {
        if (!canInsert) return false
        val requested = selection ?: return false
        checking = true
        failure = null
        var accepted = false
        try {
            val verified = api.verify(requested)
            // If the selection changed or went stale while verify was running, the result is
            // dropped and false is returned with no failure set.
            if (!stale && selection == requested) {
                if (!ArtifactNoteDraft.sameSource(verified.source, origin) ||
                    !ArtifactNoteDraft.sameSelection(verified, requested)
                ) {
                    refuse(StringKeys.errorsArtifactContextIntegrity, "artifact_context_verification_mismatch", refresh = false)
                } else {
                    // A null insertion or a rejected append both lead to the draft-unavailable
                    // refusal.
                    val insertion = ArtifactNoteDraft.text(verified, note, destination.localizer)
                    accepted = insertion != null && destination.drafts.append(
                        insertion,
                        verified.source.roomId,
                        verified.source.threadRootId,
                    )
                    if (accepted) insertedSource = verified.source
                    if (!accepted) refuse(StringKeys.conversationFragmentQuoteDraftUnavailable, "artifact_note_draft_limit", refresh = false)
                }
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            accepted = false
            fail(error, "artifact_note_verification_failed", opening = false)
        } finally {
            checking = false
        }
        return accepted
    }

    private fun fail(error: Exception, event: String, opening: Boolean) {
        val wrapped = ApiError.wrap(error)
        destination.logger.warning(
            event,
            mapOf(
                "artifact" to origin.id,
                "reason" to wrapped.logReason,
            ),
        )
        // A stale measurement is treated like invalidate: the selection is cleared and marked
        // stale, and no failure message is shown.
        if (wrapped.code in setOf("artifact_context_stale_measurement", "stale_measurement")) {
            selection = null
            fieldVersion += 1
            stale = true
            return
        }
        val text = when {
            // Opening failures always offer retry; other failures offer it only when the wrapped
            // error allows.
            opening && origin.artifact.mime.startsWith("image/") ->
                destination.localizer.text(StringKeys.conversationArtifactsSurfaceImageFailed)
            else -> destination.localizer.message(wrapped)
        }
        failure = NoteFailure(text, opening || wrapped.mayOfferRetry)
    }

    private fun refuse(key: StringKey, reason: String, refresh: Boolean) {
        destination.logger.warning("artifact_note_refused", mapOf("artifact" to origin.id, "reason" to reason))
        // The retry flag comes straight from refresh, and every caller here passes false.
        failure = NoteFailure(destination.localizer.text(key), refresh)
    }

    companion object {
        const val noteLimit = 2000
    }
}
