package life.lifeos.core.designsystem

/** A parsed model-tool disclosure: a title, its lines, and an optional note on omitted lines. */
data class ToolCalls(
    val title: String,
    val lines: List<ToolCallLine>,
    val omitted: String?,
    /** The model calls behind this disclosure, if any (see [ModelCallList]). */
    val models: ModelCallList? = null,
)
