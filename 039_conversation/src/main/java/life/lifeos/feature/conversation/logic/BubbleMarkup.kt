package life.lifeos.feature.conversation.logic

/**
 * Caches what is parsed from a message's text, so each text is parsed once and
 * the result is reused on every later call.
 */
internal object BubbleMarkup {

    /** The [Parsed.quote] of [text]. */
    fun quote(text: String): QuotedText? = quotes.get(text) { Parsed(QuotedText.parse(text)) }.quote

    /** The excerpt of [text]. */
    fun excerpt(text: String): MessageExcerpt = excerpts.get(text) { MessageExcerpt.of(text) }

    /** The markup blocks of [text] with its [stored] mentions. */
    fun blocks(text: String, stored: StoredMentions): List<MarkupBlock> =
        blocks.get(text to stored) { MessageMarkup.blocks(text, stored) }

    /**
     * Wraps the quote so that a null parse is cached too. Memo reads a null value as a missing
     * entry and would parse again.
     */
    private class Parsed(val quote: QuotedText?)

    private val quotes = Memo<String, Parsed>()
    private val excerpts = Memo<String, MessageExcerpt>()
    private val blocks = Memo<Pair<String, StoredMentions>, List<MarkupBlock>>()

    /** A small access-ordered cache holding at most [CAPACITY] entries; the least
     *  recently used entry is dropped first. */
    class Memo<Key, Value> {
        /**
         * Access order is on, so even a read reorders entries. That is why reads are locked as
         * well as writes.
         */
        private val entries =
            object : LinkedHashMap<Key, Value>(CAPACITY, LOAD_FACTOR, true) {
                override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Key, Value>) =
                    size > CAPACITY
            }

        fun get(key: Key, parse: () -> Value): Value {
            // The lock is released while parsing, so two threads may parse the same key at once,
            // and the later store wins.
            synchronized(entries) { entries[key] }?.let { return it }
            val parsed = parse()
            synchronized(entries) { entries[key] = parsed }
            return parsed
        }
    }

    private const val CAPACITY = 256
    private const val LOAD_FACTOR = 0.75f
}
