package life.lifeos.feature.telegramchat.media

import life.lifeos.core.artifacts.ArtifactFile
import life.lifeos.core.strings.StringKey

/**
 * Result of fetching a file: either the file itself or the reason it was refused.
 */
internal sealed interface FetchedFile {
    // A downloaded file, ready to use.
    data class Ready(val file: ArtifactFile) : FetchedFile

    // The file was held back; reason is the message key telling why.
    data class Refused(val reason: StringKey) : FetchedFile
}
