package life.lifeos.feature.artifactviewer

/** A failed note load: the text to show and whether to refresh. */
public class NoteFailure(
    public val text: String,
    public val refresh: Boolean,
)
