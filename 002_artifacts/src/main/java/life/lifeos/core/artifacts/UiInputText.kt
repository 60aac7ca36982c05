package life.lifeos.core.artifacts

/**
 * The gate between a keystroke and the tree's state. The text is cut to [limit]. A `number` box
 * turns `,` into `.` and accepts only decimal shapes, including the partial forms typed on the
 * way to a full one (`-`, `12.`, `.5`). Returns `null` to refuse the keystroke.
 */
object UiInputText {

  /** The decimal shapes a `number` box may hold. */
  private val decimal = Regex("""-?\d*(\.\d*)?""")

  /**
   * The match runs on the already-cut text, so "12.5" with limit 3 is kept as "12.".
   */
  fun accept(typed: String, kind: String?, limit: Int): String? {
    val text = if (kind == "number") typed.replace(',', '.') else typed
    val length = text.take(limit)
    return if (kind == "number" && !decimal.matches(length)) null else length
  }
}
