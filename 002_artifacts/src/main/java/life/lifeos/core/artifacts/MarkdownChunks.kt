package life.lifeos.core.artifacts

internal object MarkdownChunks {
    // Splits lines into chunks of at most 200 lines or about 12000 characters; the flag marks chunks after the first.
    fun of(all: List<String>): List<Pair<List<String>, Boolean>> {
        val chunks = mutableListOf<Pair<List<String>, Boolean>>()
        var chunk = mutableListOf<String>()
        var chars = 0

        fun flush() {
            chunks += chunk to chunks.isNotEmpty()
            chunk = mutableListOf()
            chars = 0
        }

        all.forEach { line ->
            if (chunk.size == 200 || chunk.isNotEmpty() && chars + line.length > 12_000) flush()
            chunk += line
            chars += line.length
        }
        // Empty input still yields one empty chunk.
        if (chunk.isNotEmpty() || chunks.isEmpty()) flush()
        return chunks
    }
}
