/*
 * Turns a verified artifact context into a localized note draft, and checks whether a verified
 * context still matches a given viewed artifact and requested selection. Matching compares source
 * identity and selection coordinates exactly. Drafting fills one of three localized templates with
 * shared artifact fields plus fields specific to the selection kind. An Unknown selection ends
 * both paths early: it never matches, and it yields no draft.
 */
package life.lifeos.feature.artifactviewer

import java.net.URLEncoder
import java.util.Locale

import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.ArtifactContextSource
import life.lifeos.core.contracts.ArtifactSelection
import life.lifeos.core.contracts.ArtifactSelectionImage
import life.lifeos.core.contracts.ArtifactSelectionPoint
import life.lifeos.core.contracts.ArtifactSelectionText
import life.lifeos.core.contracts.VerifiedArtifactContext
import life.lifeos.core.contracts.VerifiedArtifactContextSelection
import life.lifeos.core.contracts.VerifiedArtifactContextSelectionImage
import life.lifeos.core.contracts.VerifiedArtifactContextSelectionText
import life.lifeos.core.contracts.VerifiedArtifactPoint
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

object ArtifactNoteDraft {
    /**
     * All three identity fields must be equal and the message id must be non-empty, so a context
     * with an empty messageId is rejected even when room, id and hash all agree.
     */
    fun sameSource(source: ArtifactContextSource, origin: ArtifactViewing): Boolean =
        source.roomId == origin.roomId && source.artifact.id == origin.id &&
            source.artifact.sha256 == origin.artifact.sha256 && source.messageId.isNotEmpty()

    /**
     * The verified selection must be the same kind as the request and match every coordinate with
     * exact Double equality, so a text verification never matches an image or point request. Point
     * sizes are compared against request.measurement.
     */
    fun sameSelection(verified: VerifiedArtifactContext, request: ArtifactSelection): Boolean =
        when (val selection = verified.selection) {
            is VerifiedArtifactContextSelectionText ->
                request is ArtifactSelectionText && selection.start == request.start && selection.end == request.end
            is VerifiedArtifactContextSelectionImage ->
                request is ArtifactSelectionImage && selection.x == request.x && selection.y == request.y &&
                    selection.width == request.width && selection.height == request.height
            is VerifiedArtifactPoint ->
                request is ArtifactSelectionPoint && selection.x == request.x && selection.y == request.y &&
                    selection.naturalWidth == request.measurement.naturalWidth && selection.naturalHeight == request.measurement.naturalHeight
            is VerifiedArtifactContextSelection.Unknown -> false
        }

    /**
     * Returns null only for an Unknown selection. Every other kind yields a filled template whose
     * shared keys come from common.
     */
    fun text(context: VerifiedArtifactContext, note: String, localizer: Localizer): String? {
        val source = context.source
        val common = mapOf(
            "name" to source.artifact.name,
            "source" to source.sourcePath(),
            "artifactId" to source.artifact.id,
            "sha256" to source.artifact.sha256,
            "note" to note.trim(),
        )
        // Each branch adds its own keys to common; none of them overlap with common's keys. Each
        // line of the excerpt is quoted, so "a\nb" becomes "> a\n> b".
        return when (val selection = context.selection) {
            is VerifiedArtifactContextSelectionText -> localizer.text(
                StringKeys.nativeArtifactsNoteDraftText,
                common + mapOf(
                    "startLine" to selection.startLine.wholeString(),
                    "endLine" to selection.endLine.wholeString(),
                    "start" to selection.start.wholeString(),
                    "end" to selection.end.wholeString(),
                    "excerpt" to selection.excerpt.lines().joinToString("\n") { "> $it" },
                ),
            )
            is VerifiedArtifactContextSelectionImage -> localizer.text(
                StringKeys.nativeArtifactsNoteDraftImage,
                common + mapOf(
                    "x" to selection.x.percent(),
                    "y" to selection.y.percent(),
                    "width" to selection.width.percent(),
                    "height" to selection.height.percent(),
                ),
            )
            is VerifiedArtifactPoint -> localizer.text(
                StringKeys.nativeArtifactsNoteDraftPoint,
                common + mapOf(
                    "x" to selection.x.percent(),
                    "y" to selection.y.percent(),
                    "pixelX" to selection.pixelX.wholeString(),
                    "pixelY" to selection.pixelY.wholeString(),
                    "naturalWidth" to selection.naturalWidth.wholeString(),
                    "naturalHeight" to selection.naturalHeight.wholeString(),
                ),
            )
            is VerifiedArtifactContextSelection.Unknown -> null
        }
    }

    /**
     * For example, roomId "a b" and messageId "m/1" give "/chats/a%20b?message=m%2F1".
     */
    private fun ArtifactContextSource.sourcePath(): String =
        "/chats/${roomId.encode()}?message=${messageId.encode()}"
    // URL-encodes with spaces as %20 instead of '+'.
    private fun String.encode(): String = URLEncoder.encode(this, "UTF-8").replace("+", "%20")
    /**
     * Scales a fraction to a percent with two decimals, so 0.1234 becomes "12.34". Locale.ROOT
     * keeps the decimal separator as '.' in every locale.
     */
    private fun Double.percent(): String = String.format(Locale.ROOT, "%.2f", this * 100)
    /**
     * Truncates toward zero, so 12.9 becomes "12" and -1.5 becomes "-1". NaN becomes "0".
     */
    private fun Double.wholeString(): String = toLong().toString()
}
