package life.lifeos.core.format

/**
 * `HandleRule` — the owner `@handle` rule: lowercase latin letters, digits and underscores,
 * with a length inside `lengths`. A leading `@` and surrounding whitespace are ignored.
 */
object HandleRule {
    /** Allowed handle length. */
    val lengths: IntRange = 3..32

    fun normalized(raw: String): String = raw.trim().lowercase().trimStart('@')

    fun check(raw: String): HandleCheck {
        val h = normalized(raw)
        if (h.isEmpty()) return HandleCheck.Empty
        // Uppercase never fails here because it was lowercased above.
        val ok = h.all { (it in 'a'..'z') || (it in '0'..'9') || it == '_' }
        return when {
            ok && h.length in lengths -> HandleCheck.Valid(h)
            else -> HandleCheck.Invalid
        }
    }
}
