/*
 * Builds and parses the path-and-query form of chat deep links. path() percent-encodes the room
 * id, and parse() reverses it through PercentCoding, accepting either a "chats" or a "rooms" first
 * segment. canonicalPath() accepts a string only when it parses and reassembling its raw path and
 * query reproduces it exactly.
 */
package life.lifeos.feature.conversation.logic

import java.net.URI
import java.net.URISyntaxException

/**
 * A chat deep link's path and query, e.g. `/chats/%21room%3Aexample.org?thread=%24root&message=%24event`.
 *
 * The room id is percent-encoded byte by byte after UTF-8 encoding. Only `thread` and `message` are
 * supported in the query, in that order on output but in any order on input.
 * Repeated query parameters are first-win.
 */
data class ChatPath(val roomId: String, val messageId: String?, val threadRootId: String?) {
    companion object {
        /**
         * Apart from ASCII letters and digits, these are the only characters left unencoded.
         */
        private const val PATH_ALLOWED = "!$&'()*+,-./:;=@_~"

        fun path(roomId: String, threadRootId: String? = null, messageId: String? = null): String {
            val query = listOfNotNull(
                threadRootId?.let { "thread=$it" },
                messageId?.let { "message=$it" },
            )
            val suffix = if (query.isEmpty()) "" else "?" + query.joinToString("&")
            return "/chats/${encodedPath(roomId)}$suffix"
        }

        fun parse(path: String, query: List<Pair<String, String?>>): ChatPath? {
            // Dropping empty segments lets "/chats//x/" still yield the two parts "chats" and "x".
            val parts = path.split("/").filter(String::isNotEmpty)
            if (parts.size != 2 || (parts[0] != "chats" && parts[0] != "rooms")) {
                return null
            }
            // If the room id fails to decode, the whole path is rejected.
            val roomId = PercentCoding.decode(parts[1]) ?: return null
            return ChatPath(roomId, parseValue(query, "message"), parseValue(query, "thread"))
        }

        fun parse(internalPath: String): ChatPath? {
            val uri = uri(internalPath) ?: return null
            return parse(uri.rawPath.orEmpty(), PercentCoding.queryItems(uri.rawQuery))
        }

        internal fun canonicalPath(value: String): String? {
            if (!value.startsWith("/chats/")) {
                return null
            }
            val uri = uri(value) ?: return null
            if (uri.host != null) {
                return null
            }
            val canonical = uri.rawPath.orEmpty() + uri.rawQuery?.let { "?$it" }.orEmpty()
            // The exact-equality check rejects anything outside the raw path and query, such as a
            // fragment.
            return canonical.takeIf { it == value && parse(value) != null }
        }

        private fun uri(value: String): URI? =
            try {
                URI(value)
            } catch (e: URISyntaxException) {
                null
            }

        private fun encodedPath(value: String): String = value.encodeToByteArray().joinToString("") { byte ->
            val character = (byte.toInt() and 0xff).toChar()
            if (character < '\u0080' && (character.isLetterOrDigit() || PATH_ALLOWED.contains(character))) {
                character.toString()
            } else {
                "%${"%02X".format(byte.toInt() and 0xff)}"
            }
        }

        /**
         * The first parameter with the name wins, and an empty value counts as absent.
         */
        private fun parseValue(query: List<Pair<String, String?>>, name: String): String? =
            query.firstOrNull { it.first == name }?.second?.ifEmpty { null }
    }
}
