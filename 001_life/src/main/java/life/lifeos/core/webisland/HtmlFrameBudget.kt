package life.lifeos.core.webisland

/** Counts the bytes a frame streams, failing once they exceed [LIMIT]. */
class HtmlFrameBudget {
    private var bytes = 0L

    fun add(count: Int) {
        // A Long total cannot overflow from Int counts. Once over the limit, every later add
        // throws too.
        bytes += count
        if (bytes > LIMIT) throw HtmlFrameTooLarge()
    }

    companion object {
        const val LIMIT = 8_000_000L
    }
}
