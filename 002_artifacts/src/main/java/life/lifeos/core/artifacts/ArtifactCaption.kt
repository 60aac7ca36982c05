package life.lifeos.core.artifacts

import androidx.compose.runtime.internal.StabilityInferred
import kotlin.math.roundToInt
import life.lifeos.core.contracts.ArtifactPreviewFailure
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.format.DurationFormat
import life.lifeos.core.format.FileSizeFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * The caption and kind line for an artifact's card.
 *
 * Everything reads through the [Localizer]; the format label comes from the artifact itself.
 */
@StabilityInferred(parameters = 1)
object ArtifactCaption {
    /** The kind key for an artifact: sites and pages read as a site, decks as a deck,
     * anything else by its file kind. */
    fun kindKey(artifact: RoomArtifact) = when (artifact.kind) {
        RoomArtifactKind.Site -> StringKeys.conversationArtifactsKindSite
        // Pages share the site key, so both read alike on the card.
        RoomArtifactKind.Page -> StringKeys.conversationArtifactsKindSite
        RoomArtifactKind.Deck -> StringKeys.conversationArtifactsKindDeck
        else -> ArtifactFileKind.of(artifact.name, artifact.mime).labelKey
    }

    /** The title on the card: the filename, or the kind when there is none. Structural
     * artifacts show a clean name instead — the location card takes its own title, and
     * a `.json` extension never shows. */
    fun title(artifact: RoomArtifact, localizer: Localizer): String {
        val name = artifact.name
        // Checked before the structural rules, so a blank structural artifact also shows its kind.
        if (name.isBlank()) return localizer.text(kindKey(artifact))
        if (!ArtifactType.isStructural(artifact)) return name
        // Both checks must hold, and the name comparison is exact and case-sensitive.
        if (ArtifactMime.canonical(artifact.mime) == "application/vnd.lifeos.location+json" &&
            name == "location.json"
        ) return localizer.text(StringKeys.conversationArtifactsLocationCardTitle)
        if (!name.endsWith(JSON_EXTENSION, ignoreCase = true)) return name
        // Case-insensitive, so "Notes .JSON" becomes "Notes". A name that is only the extension
        // strips to empty and keeps its full name.
        return name.dropLast(JSON_EXTENSION.length).trimEnd().ifEmpty { name }
    }

    /** Two content facts, `·`-separated. */
    fun pair(first: String, second: String, localizer: Localizer): String =
        localizer.text(StringKeys.nativeArtifactsCaptionPair, mapOf("first" to first, "second" to second))

    /** A revision past the first appends its version mark to the line. */
    fun revision(line: String, artifact: RoomArtifact, localizer: Localizer): String {
        val number = artifact.version?.number
        // The negated comparison also turns away NaN, so only a version above 1 gets a mark.
        // toLong() truncates, so a number of 2.7 reads as 2.
        if (number == null || !(number > 1.0)) return line
        val versionLabel = localizer.text(
            StringKeys.conversationArtifactsCardVersion,
            mapOf("number" to number.toLong()),
        )
        return pair(line, versionLabel, localizer)
    }

    /** The generic file caption — the fallback every fact probe yields to when its
     * shape is absent. A media card never says its kind twice ("Photo · Photo"). */
    fun file(
        artifact: RoomArtifact,
        localizer: Localizer,
    ): String {
        val kind = localizer.text(kindKey(artifact))
        val size = FileSizeFormat.caption(artifact.bytes, localizer)
        val format = shownFormat(artifact, kind)
        if (format == null) {
            return localizer.text(StringKeys.nativeArtifactsFileCaption, mapOf("kind" to kind, "size" to size))
        }
        return localizer.text(
            StringKeys.nativeArtifactsCaptionFormat,
            mapOf("kind" to kind, "format" to format, "size" to size),
        )
    }

    /** The format label worth showing next to the kind, or null when there is
     * none. Photo and document cards only. */
    private fun shownFormat(artifact: RoomArtifact, kind: String): String? {
        val display = ArtifactDisplay.of(artifact)
        if (display != ArtifactDisplay.Photo && display != ArtifactDisplay.Document) return null
        val format = ArtifactFormat.label(artifact) ?: return null
        // Drops a label that only repeats the kind, ignoring case, so the caption never reads
        // "Photo · Photo".
        return if (format.equals(kind, ignoreCase = true)) null else format
    }

    /**
     * The file-card caption for a resolved artifact: a fact sentence when a probe has
     * read one, the generic file caption when none applies.
     */
    fun of(artifact: RoomArtifact, facts: ArtifactFacts, localizer: Localizer): String =
        when (val source = ArtifactFactSource.of(artifact)) {
            ArtifactFactSource.Pdf -> facts.pages?.let { pdf(artifact, it, localizer) }
            is ArtifactFactSource.Slides -> facts.slides?.let { slides(artifact, it, localizer) }
            is ArtifactFactSource.Table -> facts.rows?.let { table(artifact, it, localizer) }
            ArtifactFactSource.Video -> facts.durationMs?.let { video(artifact, it, localizer) }
            // Never null, because code() always returns a caption, falling back to the file
            // caption itself.
            ArtifactFactSource.Code -> code(artifact, localizer, facts)
            // Converted to seconds as a Double; audio() does its own rounding and positivity
            // check.
            ArtifactFactSource.Audio -> facts.durationMs?.let { audio(artifact, it / 1000.0, localizer) }
            ArtifactFactSource.None -> null
        } ?: file(artifact, localizer)

    /** The deck line: `Slide 1 of N` — where the carousel opens. */
    fun deck(artifact: RoomArtifact, facts: ArtifactFacts, localizer: Localizer): String {
        val slides = facts.slides
        // Zero or unknown slide counts fall back to the file caption. The position always starts
        // at slide 1.
        if (slides != null && slides > 0) {
            val position = localizer.text(
                StringKeys.nativeArtifactsCaptionSlide,
                mapOf("current" to 1, "total" to slides),
            )
            return position
        }
        return file(artifact, localizer)
    }

    /** The code line: `Kotlin · 184 lines`, or the file caption when the language or
     * line count is unknown. */
    fun code(
        artifact: RoomArtifact,
        localizer: Localizer,
        facts: ArtifactFacts = ArtifactFacts.NONE,
    ): String {
        val language = ArtifactCode.language(artifact)
        // A count from the artifact itself wins over one read by a probe.
        val lines = ArtifactCode.lines(artifact) ?: facts.lines
        if (language != null && lines != null) {
            val count = localizer.text(StringKeys.nativeArtifactsFactsLines, mapOf("count" to lines))
            return localizer.text(StringKeys.nativeArtifactsCaptionCode, mapOf("language" to language, "lines" to count))
        }
        return file(artifact, localizer)
    }

    /** The audio line: `4:07`, or the file caption when there is no positive duration. */
    fun audio(artifact: RoomArtifact, duration: Double?, localizer: Localizer): String {
        // Written as !(duration > 0.0) so NaN, zero and negatives all fall back to the file
        // caption. This also keeps NaN away from roundToInt, which throws on it.
        if (duration == null || !(duration > 0.0)) return file(artifact, localizer)
        // Rounds to the nearest second, so 246.6 becomes 247 and reads as 4:07.
        val clock = DurationFormat.clock(duration.roundToInt())
        return localizer.text(StringKeys.nativeArtifactsCaptionAudio, mapOf("duration" to clock))
    }

    /** The table line: `12 rows · 8 columns`. */
    fun tableShape(shape: TableShape, localizer: Localizer): String {
        val rows = localizer.text(StringKeys.nativeArtifactsFactsRows, mapOf("count" to shape.rows))
        val columns = localizer.text(StringKeys.nativeArtifactsFactsColumns, mapOf("count" to shape.columns))
        return localizer.text(StringKeys.nativeArtifactsCaptionTable, mapOf("rows" to rows, "columns" to columns))
    }

    /** The document line: `PDF · 12 pages · 2.4 MB`. */
    private fun pdf(artifact: RoomArtifact, pages: Int, localizer: Localizer): String {
        val kind = localizer.text(kindKey(artifact))
        val pageCount = localizer.text(StringKeys.nativeArtifactsFactsPages, mapOf("count" to pages))
        val size = FileSizeFormat.caption(artifact.bytes, localizer)
        return localizer.text(
            StringKeys.nativeArtifactsCaptionDocument,
            mapOf("kind" to kind, "pages" to pageCount, "size" to size),
        )
    }

    /** A deck's document line, counting slides in place of pages. */
    private fun slides(artifact: RoomArtifact, count: Int, localizer: Localizer): String {
        val kind = localizer.text(kindKey(artifact))
        // Reuses the document template, with the slide count filling the "pages" slot.
        val slideCount = localizer.text(StringKeys.nativeArtifactsFactsSlides, mapOf("count" to count))
        val size = FileSizeFormat.caption(artifact.bytes, localizer)
        return localizer.text(
            StringKeys.nativeArtifactsCaptionDocument,
            mapOf("kind" to kind, "pages" to slideCount, "size" to size),
        )
    }

    /** The table line: `CSV · 12 rows`. */
    private fun table(artifact: RoomArtifact, rows: Int, localizer: Localizer): String? {
        // Null here lets of() fall back to the file caption rather than show a row count with no
        // format.
        val format = ArtifactFormat.label(artifact) ?: return null
        val count = localizer.text(StringKeys.nativeArtifactsFactsRows, mapOf("count" to rows))
        return localizer.text(StringKeys.nativeArtifactsCaptionTableFile, mapOf("format" to format, "rows" to count))
    }

    /** The video line: `0:24 · MP4`. */
    private fun video(artifact: RoomArtifact, durationMs: Long, localizer: Localizer): String? {
        val format = ArtifactFormat.label(artifact) ?: return null
        // Adding half a second before the integer division rounds to the nearest second: 24_499 ms
        // gives 24 and 24_500 ms gives 25.
        val duration = DurationFormat.clock(((durationMs + HALF_SECOND_MS) / SECOND_MS).toInt())
        return localizer.text(StringKeys.nativeArtifactsCaptionVideo, mapOf("duration" to duration, "format" to format))
    }

    /** Why a file cannot be previewed. */
    fun previewUnavailable(reason: ArtifactPreviewFailure) = when (reason) {
        ArtifactPreviewFailure.Encrypted -> StringKeys.nativeArtifactsPreviewUnavailableEncrypted
        ArtifactPreviewFailure.Corrupt -> StringKeys.nativeArtifactsPreviewUnavailableCorrupt
        ArtifactPreviewFailure.TooLarge -> StringKeys.nativeArtifactsPreviewUnavailableTooLarge
        ArtifactPreviewFailure.Timeout -> StringKeys.nativeArtifactsPreviewUnavailableTimeout
        ArtifactPreviewFailure.NotUtf8 -> StringKeys.nativeArtifactsPreviewUnavailableNotUtf8
        ArtifactPreviewFailure.Empty -> StringKeys.nativeArtifactsPreviewUnavailableEmpty
        ArtifactPreviewFailure.RenderFailed -> StringKeys.nativeArtifactsPreviewUnavailableRenderFailed
        is ArtifactPreviewFailure.Unknown -> StringKeys.nativeArtifactsPreviewUnavailableUnknown
    }

    private const val JSON_EXTENSION = ".json"

    // Rounding a millisecond duration to the nearest whole second.
    private const val SECOND_MS = 1000L
    private const val HALF_SECOND_MS = 500L
}
