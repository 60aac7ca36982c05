package life.lifeos.desktop.notify

import java.net.URI
import java.net.URISyntaxException
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.text.Charsets

/**
 * Кодек ссылок, которые несёт каждое системное уведомление. Строит их по схеме [scheme]
 * и хосту [HOST]. [parse] разбирает обратно в [NoticeLink]; всё неузнаваемое даёт `null`.
 */
class NoticeLinks(private val scheme: String) {

    fun open(roomId: String?, accountId: String?): String =
        link(OPEN, "room" to roomId, "account" to accountId)

    fun read(roomId: String, token: String): String =
        link(READ, "room" to roomId, "token" to token)

    /** Разбирает [link] в известное действие, иначе `null` — отказ. */
    fun parse(link: String): NoticeLink? {
        val uri = try {
            URI(link)
        } catch (e: URISyntaxException) {
            return null
        }
        // The scheme is matched ignoring case, but the host must match exactly; a link with no
        // scheme fails here.
        if (!uri.scheme.equals(scheme, ignoreCase = true) || uri.host != HOST) return null
        // Reading the raw query means each value is decoded only once, in query.
        val parameters = query(uri.rawQuery)
        return when (uri.path) {
            "/$OPEN" -> NoticeLink.Open(
                roomId = parameters["room"]?.ifEmpty { null },
                accountId = parameters["account"]?.ifEmpty { null },
            )
            "/$READ" -> {
                // A missing or empty room or token rejects the whole link, while open treats them
                // as absent.
                val roomId = parameters["room"]?.ifEmpty { null } ?: return null
                val token = parameters["token"]?.ifEmpty { null } ?: return null
                NoticeLink.Read(roomId, token)
            }
            else -> null
        }
    }

    private fun link(action: String, vararg parameters: Pair<String, String?>): String {
        val query = parameters
            .filter { (_, value) -> value != null }
            .joinToString("&") { (name, value) ->
                "$name=${URLEncoder.encode(value, ENCODING)}"
            }
        return "$scheme://$HOST/$action" + if (query.isEmpty()) "" else "?$query"
    }

    /** Разбирает строку запроса в карту полей; части без `=` пропускаются. */
    private fun query(raw: String?): Map<String, String> =
        (raw ?: "").split("&").filter { '=' in it }.associate {
            // The limit of 2 keeps later equals signs in the value, so a=b=c gives a mapped to
            // b=c; for a repeated name, associate keeps the last value.
            val (name, value) = it.split("=", limit = 2)
            name to URLDecoder.decode(value, ENCODING)
        }

    private companion object {
        const val HOST = "notification"
        const val OPEN = "open"
        const val READ = "read"
        val ENCODING: String = Charsets.UTF_8.name()
    }
}
