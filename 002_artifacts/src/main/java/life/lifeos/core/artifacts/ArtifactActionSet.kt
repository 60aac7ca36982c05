package life.lifeos.core.artifacts

import life.lifeos.core.contracts.RoomArtifact

/** An artifact kind's actions. */
enum class ArtifactActionSet(
    /** Captioned actions, in order. */
    val captioned: List<ArtifactAction>,
    /** Icon actions, in order. */
    val icons: List<ArtifactAction>,
    /** Whether the viewer offers maximize. */
    val expands: Boolean,
    /** Whether the captioned actions sit in the footer. */
    val footed: Boolean = false
) {
    Image(
        emptyList(),
        listOf(ArtifactAction.Download, ArtifactAction.Share, ArtifactAction.Pencil),
        expands = true
    ),
    Video(
        emptyList(),
        listOf(ArtifactAction.Download, ArtifactAction.Share),
        expands = true
    ),
    Audio(
        listOf(ArtifactAction.Download),
        listOf(ArtifactAction.Share),
        expands = false
    ),
    /** Rendered documents and structured sites. */
    Document(
        emptyList(),
        listOf(ArtifactAction.Download, ArtifactAction.Share),
        expands = true
    ),
    Editable(
        emptyList(),
        listOf(ArtifactAction.Download, ArtifactAction.Share, ArtifactAction.Pencil),
        expands = true
    ),
    Code(
        listOf(ArtifactAction.Copy),
        listOf(ArtifactAction.Download, ArtifactAction.Share),
        expands = true
    ),
    File(
        listOf(ArtifactAction.Download),
        listOf(ArtifactAction.Share),
        expands = true
    ),
    Email(
        listOf(ArtifactAction.Send, ArtifactAction.Edit),
        emptyList(),
        expands = true,
        footed = true
    ),
    CalendarEvent(
        listOf(ArtifactAction.AddToCalendar),
        listOf(ArtifactAction.EditEvent, ArtifactAction.Share),
        expands = false,
        footed = true
    ),
    CalendarDay(
        listOf(ArtifactAction.OpenCalendar),
        emptyList(),
        expands = false,
        footed = true
    ),
    Task(
        listOf(ArtifactAction.OpenTask),
        emptyList(),
        expands = false,
        footed = true
    ),
    Chart(
        emptyList(),
        listOf(ArtifactAction.Download),
        expands = true
    ),
    None(
        emptyList(),
        emptyList(),
        expands = false
    );

    /** The kind's actions: captioned first, icons after, maximize last. */
    val items: List<ArtifactActionItem>
        get() = captioned.map { ArtifactActionItem(it, true) } +
            icons.map { ArtifactActionItem(it) } +
            listOfNotNull(ArtifactActionItem(ArtifactAction.Maximize).takeIf { expands })

    /** Items at a placement. Outside templates, a footed kind shows its captioned actions only in the footer. */
    fun itemsAt(place: ArtifactActionPlace, feed: Boolean = true): List<ArtifactActionItem> {
        // Outside templates a footed kind splits its actions. The footer gets the captioned ones,
        // and the other places get the rest. For Email, the footer shows Send and Edit, and
        // elsewhere only Maximize remains.
        if (footed && place != ArtifactActionPlace.Template) {
            // Footer items skip the feed filter, so a captioned file action stays in the footer
            // even when feed is true.
            return if (place == ArtifactActionPlace.Footer) items.filter { it.captioned }
                else items.filterNot { it.captioned }.inFeed(feed)
        }
        // Non-footed kinds never fill the footer, and templates show a footed kind's captioned
        // actions inline with the others.
        return if (place == ArtifactActionPlace.Footer) emptyList() else items.inFeed(feed)
    }

    /** File actions leave the feed. */
    private fun List<ArtifactActionItem>.inFeed(feed: Boolean) =
        if (feed) filterNot { it.action.isFileAction } else this

    companion object {
        /** A preview follows the display the viewer uses, and a document branches by its file kind. */
        fun of(artifact: RoomArtifact): ArtifactActionSet = when (val display = ArtifactDisplay.of(artifact)) {
            // The preview kinds map directly to a set. Only a plain document goes on to inspect
            // its name and mime.
            ArtifactDisplay.Photo -> Image
            is ArtifactDisplay.Video -> ArtifactActionSet.Video
            is ArtifactDisplay.Audio -> ArtifactActionSet.Audio
            ArtifactDisplay.Site, ArtifactDisplay.Structured -> Document
            ArtifactDisplay.Document -> ofFile(ArtifactFileKind.of(artifact.name, artifact.mime))
        }

        /**
         * For example, a Code file gives Copy, Download, Share, then Maximize.
         */
        private fun ofFile(kind: ArtifactFileKind): ArtifactActionSet = when (kind) {
            ArtifactFileKind.Code -> Code
            ArtifactFileKind.Document -> Editable
            // Archives and generic files get a captioned Download, since there is nothing to
            // preview or edit.
            ArtifactFileKind.Archive, ArtifactFileKind.Generic -> File
            else -> Document
        }
    }
}
