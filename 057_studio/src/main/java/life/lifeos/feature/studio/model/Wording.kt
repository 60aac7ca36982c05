package life.lifeos.feature.studio.model

import life.lifeos.core.contracts.MediaFailureCode
import life.lifeos.core.contracts.MediaJobActivity
import life.lifeos.core.contracts.MediaJobStatus
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.contracts.RoomArtifactSource
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** Failure codes that share their wording with the `errors.*` keys. */
private val REFERENCE_REFUSALS =
    setOf(
        "media_reference_required",
        "media_reference_invalid",
        "media_reference_unavailable",
        "media_reference_ambiguous",
    )

/**
 * The vocabulary, mapped to keys in [life.lifeos.core.strings.StringKeys]. An unknown value
 * passes its raw form along as an arg.
 */
fun MediaKind.words(): Words =
    when (this) {
        // An unknown kind resolves to the generic kind key and keeps its raw value as the "kind"
        // arg, so the text can still name it.
        MediaKind.Image -> Words(StringKeys.mediaKindImage)
        MediaKind.Video -> Words(StringKeys.mediaKindVideo)
        is MediaKind.Unknown -> Words(StringKeys.mediaKindUnknown, mapOf("kind" to raw))
    }

/**
 * An unknown status resolves to the generic status key, with its raw value passed as the "status"
 * arg.
 */
fun MediaJobStatus.words(): Words =
    when (this) {
        MediaJobStatus.Queued -> Words(StringKeys.mediaStatusQueued)
        MediaJobStatus.Dispatching -> Words(StringKeys.mediaStatusDispatching)
        MediaJobStatus.Running -> Words(StringKeys.mediaStatusRunning)
        MediaJobStatus.Completed -> Words(StringKeys.mediaStatusCompleted)
        MediaJobStatus.Failed -> Words(StringKeys.mediaStatusFailed)
        MediaJobStatus.Cancelled -> Words(StringKeys.mediaStatusCancelled)
        MediaJobStatus.Uncertain -> Words(StringKeys.mediaStatusUncertain)
        MediaJobStatus.Expired -> Words(StringKeys.mediaStatusExpired)
        is MediaJobStatus.Unknown -> Words(StringKeys.mediaStatusUnknown, mapOf("status" to raw))
    }

/**
 * A live-phase word, or null for an activity this client does not know.
 */
fun MediaJobActivity.words(): Words? =
    when (this) {
        // Unlike the other mappings, an unknown activity yields null rather than a generic key, so
        // a caller can leave the phase word out.
        MediaJobActivity.Waiting -> Words(StringKeys.studioJobActivityWaiting)
        MediaJobActivity.Rendering -> Words(StringKeys.studioJobActivityRendering)
        MediaJobActivity.Storing -> Words(StringKeys.studioJobActivityStoring)
        is MediaJobActivity.Unknown -> null
    }

/**
 * The words for why a job failed. Reference refusals use their `errors.<code>` key, a code
 * [MediaFailureCode] does not know uses `media.failure.unknown`, and every other code maps to
 * its own `media.failure.<code>` key.
 */
fun failureWords(code: String): Words =
    Words(
        when {
            // Checked first, so these codes take the errors.* key whatever MediaFailureCode.of
            // makes of them: "media_reference_invalid" becomes "errors.media_reference_invalid".
            code in REFERENCE_REFUSALS -> StringKey("errors.$code")
            // Codes MediaFailureCode does not recognise share one generic key, so no
            // media.failure.* key is ever built from an unknown code.
            MediaFailureCode.of(code) is MediaFailureCode.Unknown -> StringKey("media.failure.unknown")
            else -> StringKey("media.failure.$code")
        },
    )

/**
 * Where an asset came from. An unknown tag is passed along verbatim as an arg.
 */
fun RoomArtifactSource.words(): Words =
    when (this) {
        // An unknown source uses the generic source key, with its raw tag passed as the "source"
        // arg.
        RoomArtifactSource.Upload -> Words(StringKeys.mediaSourceUpload)
        RoomArtifactSource.Agent -> Words(StringKeys.mediaSourceAgent)
        RoomArtifactSource.Generation -> Words(StringKeys.mediaSourceGeneration)
        is RoomArtifactSource.Unknown -> Words(StringKeys.mediaSourceUnknown, mapOf("source" to raw))
    }
