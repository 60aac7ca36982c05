/*
 * Declares the suspending calls behind the note flow: fetching a text-context preview and a
 * NoteImage, and turning an ArtifactSelection into a VerifiedArtifactContext.
 */
package life.lifeos.feature.artifactviewer

import life.lifeos.core.contracts.ArtifactSelection
import life.lifeos.core.contracts.ArtifactTextContextPreview
import life.lifeos.core.contracts.VerifiedArtifactContext

/**
 * Suspending calls behind the note flow.
 */
interface ArtifactNoteApi {
    suspend fun preview(): ArtifactTextContextPreview
    suspend fun image(): NoteImage
    suspend fun verify(selection: ArtifactSelection): VerifiedArtifactContext
}
