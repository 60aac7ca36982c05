/*
 * Holds one log event and formats it as a text line.
 */
package life.lifeos.core.observability

data class LogEvent(
    val component: String,
    val name: String,
    val level: LogLevel,
    val fields: Map<String, String>,
) {
    val line: String
        get() {
            // Keys are sorted, so {b=2, a=1} renders as a=1 b=2.
            val rendered = fields.keys.sorted().joinToString(" ") { "$it=${fields[it].orEmpty()}" }
            return if (rendered.isEmpty()) "$component $name" else "$component $name $rendered"
        }
}
