package life.lifeos.core.artifacts

import kotlinx.serialization.Serializable

/**
 * The concrete size / shape of an artifact — a page count, a spreadsheet's
 * grid, a line count, a duration, a slide count. Every field is optional and
 * defaults to null.
 */
@Serializable
data class ArtifactFacts(
    val pages: Int? = null,
    val rows: Int? = null,
    val columns: Int? = null,
    val durationMs: Long? = null,
    val lines: Int? = null,
    val slides: Int? = null,
) {
    companion object {
        /**
         * Every field is null, so data-class equality makes `facts == NONE` true only when no fact
         * is set.
         */
        val NONE = ArtifactFacts()
    }
}
