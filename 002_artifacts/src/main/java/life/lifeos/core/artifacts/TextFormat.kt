package life.lifeos.core.artifacts

/** How the bytes are presented — the file keeps its exact bytes either way. */
enum class TextFormat {
    /**
     * Shown as read; only Json reformats the text shown.
     */
    Plain,

    /** Pretty-printed when the content is valid JSON, verbatim otherwise. */
    Json,

    Markdown,
}
