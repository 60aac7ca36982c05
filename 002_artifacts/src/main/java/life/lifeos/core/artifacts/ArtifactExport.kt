package life.lifeos.core.artifacts

/**
 * The artifact's current bytes as a shareable file, or null when there is nothing to share.
 */
interface ArtifactExport {
    /**
     * Suspending, so callers need a coroutine and must handle null.
     */
    suspend fun build(): GeneratedFile?
}
