package life.lifeos.core.artifacts

/** Files the user has chosen, held until they are taken. */
class PendingFiles {
    /** The documents currently held. */
    var files: List<ArtifactFile> = emptyList()

    /** Reads and clears the held files. */
    fun take(): List<ArtifactFile> = files.also { files = emptyList() }
}
