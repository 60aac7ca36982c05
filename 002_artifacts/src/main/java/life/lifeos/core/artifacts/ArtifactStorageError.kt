package life.lifeos.core.artifacts

import java.io.IOException

/**
 * Why an artifact file could NOT reach (or remain on) disk. Mapped DEFENSIVELY (see [of]): an unmapped
 * failure falls to the conservative [IO_FAILED].
 */
class ArtifactStorageError(val reason: String, cause: Throwable? = null) : IOException(reason, cause) {

  companion object {
    /** Disk full / quota. */
    const val NO_SPACE = "no_space"

    /** External folder missing or unmounted. */
    const val FOLDER_UNAVAILABLE = "folder_unavailable"

    /** The destination file could not be opened or written. */
    const val FILE_UNWRITABLE = "file_unwritable"

    /** An unmapped file-write failure. */
    const val IO_FAILED = "io_failed"

    /** The cache was cleared. */
    const val CACHE_CLEARED = "cache_cleared"

    /**
     * Map one file-write failure to its reason by sniffing the exception message; anything not recognised
     * lands in [IO_FAILED].
     */
    fun of(failure: IOException): ArtifactStorageError =
      when {
        // An already mapped error passes through unchanged, so mapping twice keeps the first
        // reason.
        failure is ArtifactStorageError -> failure
        // A null message counts as empty and falls to IO_FAILED; only NO_SPACE and IO_FAILED come
        // out of this mapping.
        failure.message.orEmpty().contains("No space left") -> ArtifactStorageError(NO_SPACE, failure)
        else -> ArtifactStorageError(IO_FAILED, failure)
      }
  }
}
