package life.lifeos.feature.telegramchat.media

import life.lifeos.core.artifacts.ArtifactFile
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.feature.telegramchat.logic.MediaAction
import life.lifeos.feature.telegramchat.logic.MediaReach

/**
 * The bytes of an attachment, and the platform's ways of handing them on.
 */
internal class MediaFiles(

    /** Whether this platform can hand a file to the system. */
    val canShare: Boolean,

    /** Whether a gallery is available on this platform. */
    val hasGallery: Boolean,

    /** Where the bytes come from. */
    val fetch: suspend (TelegramMedia, MediaOrigin, MediaReach) -> FetchedFile,

    /** The one handoff of a file to the platform. */
    val export: suspend (MediaAction, ArtifactFile) -> Unit
)
