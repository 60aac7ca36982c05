package life.lifeos.core.sync

/** Helpers for composing draft text. */
public object DraftText {
    /** The longest text one draft may hold, in Unicode code points. */
    public const val characterLimit: Int = 16000

    /**
     * Join an insertion onto the current draft text after a blank line.
     * Returns the replacement text, or null when joining would
     * exceed [limit] -- never a half-inserted text.
     */
    public fun appending(insertion: String, text: String, limit: Int = characterLimit): String? {
        // An empty draft takes the insertion alone, with no leading blank line.
        val joined = if (text.isEmpty()) insertion else "$text\n\n$insertion"
        // For example, 15998 code points plus the blank line plus one makes 16001, giving null.
        return if (joined.codePointCount(0, joined.length) > limit) null else joined
    }
}
