package life.lifeos.core.featurekit.glasses

import life.lifeos.core.contracts.AnswerUiView
import life.lifeos.core.contracts.RoomMessage
import kotlinx.serialization.json.JsonPrimitive

/**
 * What the glasses paint for one reply: a title and the visible lines of the text.
 * The title comes from the answer-UI heading when there is one, else [BRAND].
 * [messageId] marks room assistant replies only.
 */
data class GlassesPinned(
    val title: String,
    val lines: List<String>,
    val messageId: String? = null,
) {
    companion object {
        const val BRAND = "LifeOS"

        /** Upper bound on painted characters. */
        const val TEXT_LIMIT = 400

        private const val HEADING = "Heading"
        private const val TEXT = "text"

        /**
         * A one-off text with no reply behind it: its visible lines, on the brand title.
         */
        fun text(text: String): GlassesPinned = GlassesPinned(BRAND, lines(text))

        /**
         * A room assistant reply: the answer-UI heading as title when present, else [BRAND];
         * the markdown body is reduced to its visible lines.
         */
        fun answer(message: RoomMessage): GlassesPinned {
            val title = message.answerUi.heading() ?: BRAND
            // Lines are compared after marker stripping, so a body opening with "# Title" under
            // the heading "Title" loses that line.
            val lines = lines(message.text).let { all ->
                // A first line that only repeats the title is dropped.
                if (all.firstOrNull() == title) all.drop(1) else all
            }
            return GlassesPinned(title, lines, message.id)
        }

        /** First heading node's trimmed text, or null when there is none or it is blank. */
        internal fun AnswerUiView?.heading(): String? =
            this?.tree?.nodes?.firstOrNull { it.type == HEADING }
                ?.props?.get(TEXT)?.let { it as? JsonPrimitive }
                ?.takeIf { it.isString }?.content?.trim()?.takeIf { it.isNotEmpty() }

        /** Visible pin lines for an answer's markdown text: per source line, marker-stripped
         *  and bold-glyph-free; blanks collapse; an over-long composite is cut to
         *  [TEXT_LIMIT] characters, ending in an ellipsis. */
        internal fun lines(text: String): List<String> {
            val joined = text.lineSequence()
                .map { it.plain() }
                .filter { it.isNotEmpty() }
                .joinToString("\n")
            val form = when {
                // Example: a 450-character composite keeps its first 399 characters, drops
                // trailing whitespace and gains the ellipsis, so it stays within 400. Newlines
                // count toward the limit.
                joined.length <= TEXT_LIMIT -> joined
                else -> joined.take(TEXT_LIMIT - 1).trimEnd() + "…"
            }
            return form.lines().filter { it.isNotEmpty() }
        }

        /**
         * A marker only counts when whitespace follows it: "- item" and "2) step" are stripped,
         * while "#tag" and "-5" are kept.
         */
        private val MARK = Regex("""^(#{1,6}|>|[-*•]|\d+[.)])\s+""")

        /**
         * Trimming first lets indented markers match the anchored pattern. Every "**" and "__" is
         * removed, but a single "*" or "_" stays.
         */
        private fun String.plain(): String =
            trim().replace(MARK, "").replace("**", "").replace("__", "")
    }
}
