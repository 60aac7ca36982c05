package life.lifeos.core.featurekit.imports

import java.text.BreakIterator
import java.util.Locale
import life.lifeos.core.contracts.SendRoomMessage

/**
 * Turns an import's text and attachments into the messages that post it to a room.
 */
object ImportedRoomMessages {
    /** How many files to attach to one message before the rest carry over. */
    const val FILES_PER_MESSAGE = 10

    fun messages(
        text: String,
        attachmentIds: List<String>,
        key: (Int) -> String,
    ): List<SendRoomMessage> {
        // Trimming means whitespace-only text yields no pieces, so only file batches make
        // messages.
        val body = pieces(text.trim())
        // 25 attachments give batches of 10, 10 and 5; with one text piece that makes three
        // messages, only the first with text. Empty text and no files give none.
        val batches = attachmentIds.chunked(FILES_PER_MESSAGE)

        // One message per text piece or file batch, whichever there are more of.
        return List(maxOf(body.size, batches.size)) { i ->
            SendRoomMessage(
                attachmentIds = batches.getOrNull(i),
                clientRequestId = key(i),
                text = body.getOrNull(i).orEmpty(),
            )
        }
    }

    /**
     * Split the text into pieces of at most [limit] code points, cut only on grapheme
     * boundaries.
     */
    internal fun pieces(text: String, limit: Int = 16_000): List<String> {
        val pieces = mutableListOf<String>()
        val piece = StringBuilder()
        var pieceLength = 0

        val boundaries = BreakIterator.getCharacterInstance(Locale.ROOT)
        boundaries.setText(text)

        var start = boundaries.first()
        var end = boundaries.next()

        while (end != BreakIterator.DONE) {
            // Length is counted in code points, not UTF-16 chars.
            val lengthOfGrapheme = text.codePointCount(start, end)
            // An empty piece always takes the grapheme, so one grapheme longer than the limit
            // still forms its own piece.
            if (pieceLength + lengthOfGrapheme > limit && piece.isNotEmpty()) {
                pieces += piece.toString()
                piece.clear()
                pieceLength = 0
            }
            piece.append(text, start, end)
            pieceLength += lengthOfGrapheme
            start = end
            end = boundaries.next()
        }

        if (piece.isNotEmpty()) pieces += piece.toString()
        return pieces
    }
}
