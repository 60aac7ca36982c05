/*
 * Builds the JavaScript snippets that the native side injects to send messages to the web page.
 * Each function assembles a JSON object with its keys inserted in alphabetical order, and post
 * wraps it in a postMessage call aimed at the page's own origin. Every message carries a kind and
 * the protocol version, and replies also echo the request id and channel.
 */
package life.lifeos.core.webisland

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * A natív→webes bridge-üzenetek JS-szövegei: minden üzenet egy `window.postMessage`
 * hívás, amelynek JSON-tartalmát ez az objektum állítja össze.
 */
object WebBridgeMessages {
    /** A shim-protokoll verziója. */
    const val VERSION: Int = 1

    /** A natív által támogatott csatornák drótnevei, rendezve. */
    val CAPABILITIES: List<String> = WebBridgeChannel.entries.map { it.wireName }.sorted()

    /**
     * HELLO, UNSUPPORTED, RESULT and REFUSAL are the values written under the "kind" key, which
     * tells the page how to read the rest of the message.
     */
    const val HELLO: String = "bridge-hello"

    const val UNSUPPORTED: String = "bridge-unsupported"

    const val RESULT: String = "bridge-result"

    const val REFUSAL: String = "bridge-refusal"

    /** HELLO — a verzió és a támogatott csatornák rendezett listája. */
    fun helloScript(
        version: Int = VERSION,
        capabilities: List<String> = CAPABILITIES,
    ): String = post(
        buildJsonObject {
            // Sorting again keeps the output ordered even when a caller passes its own list; for
            // ["push","geo"] the message is
            // {"capabilities":["geo","push"],"kind":"bridge-hello","version":1}.
            put("capabilities", JsonArray(capabilities.sorted().map(::JsonPrimitive)))
            put("kind", HELLO)
            put("version", version)
        }.toString(),
    )

    /**
     * UNSUPPORTED — az ok, a verzió és (ha van) a hiányzó csatornák egyedi, rendezett listája.
     */
    fun unsupportedScript(
        reason: String,
        version: Int = VERSION,
        missing: List<String> = emptyList(),
    ): String = post(
        buildJsonObject {
            put("kind", UNSUPPORTED)
            // An empty missing list leaves the key out entirely rather than writing an empty
            // array, and duplicates are dropped before sorting.
            if (missing.isNotEmpty()) {
                put("missing", JsonArray(missing.distinct().sorted().map(::JsonPrimitive)))
            }
            put("reason", reason)
            put("version", version)
        }.toString(),
    )

    /**
     * RESULT / REFUSAL — a megadott requestId-vel és csatornával; a kulcsok
     * ábécésorrendben kerülnek a JSON-ba.
     */
    fun replyScript(
        requestId: String,
        channel: String,
        outcome: WebBridgeOutcome,
    ): String {
        val text = buildJsonObject {
            // The outcome's fields are split across two when blocks so that every key lands in
            // alphabetical order on either side of requestId; a new field must go in whichever
            // block keeps that order.
            when (outcome) {
                is WebBridgeOutcome.Geo -> {
                    // Optional fields such as accuracy, mimeType, timestamp and token are left out
                    // when null rather than written as JSON null.
                    outcome.accuracy?.let { put("accuracy", it) }
                    put("channel", channel)
                    put("kind", RESULT)
                    put("latitude", outcome.latitude)
                    put("longitude", outcome.longitude)
                }

                is WebBridgeOutcome.FileLink -> {
                    put("channel", channel)
                    put("file", outcome.file)
                    put("kind", RESULT)
                    outcome.mimeType?.let { put("mimeType", it) }
                }

                is WebBridgeOutcome.Push -> {
                    put("channel", channel)
                    put("kind", RESULT)
                }

                is WebBridgeOutcome.Refusal -> {
                    put("channel", channel)
                    put("code", outcome.code)
                    put("kind", REFUSAL)
                }
            }
            put("requestId", requestId)
            when (outcome) {
                is WebBridgeOutcome.Geo -> {
                    outcome.timestamp?.let { put("timestamp", it) }
                }

                is WebBridgeOutcome.Push -> {
                    put("subscribed", outcome.subscribed)
                    outcome.token?.let { put("token", it) }
                }

                else -> Unit
            }
            // Replies always carry VERSION, unlike helloScript and unsupportedScript, which accept
            // a version argument.
            put("version", VERSION)
        }.toString()
        return post(text)
    }

    /** A beinjektált JS: az üzenet postázása az oldal saját originjére. */
    private fun post(text: String): String = "window.postMessage($text, window.location.origin);"
}
