/*
 * Parses a realtime publication frame and classifies it into a RealtimePublication, with no
 * failure reaching the caller as an exception for malformed JSON or payloads. The frame must be a
 * JSON object with a numeric `v` equal to 1 and a string `kind`. Known hint kinds are decoded
 * first. Then come the two Telegram call kinds. Anything else falls to the call-signal serializer.
 * Each rejection returns Ignored with a short reason for PublicationSink to log.
 */
package life.lifeos.core.realtime

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import life.lifeos.core.contracts.CallSignal
import life.lifeos.core.contracts.CallSignalSerializer
import life.lifeos.core.contracts.RealtimeHint
import life.lifeos.core.contracts.RealtimeHintKind
import life.lifeos.core.contracts.TelegramCallSignalEvent
import life.lifeos.core.contracts.TelegramCallUpdate
import life.lifeos.core.contracts.contractJson

/**
 * Разбор publication frame: JSON-объект с `v=1` и `kind`. Неизвестный `kind` НЕ ронит
 * клиента — игнорируется с причиной; поле `v` проверяется: чужая версия тоже игнорируется.
 */
object PublicationRouter {
    /**
     * Checks run in a fixed order, so the first failing check decides the reason: object, then
     * version, then kind, then payload.
     */
    fun route(bytes: ByteArray): RealtimePublication {
        val obj = try {
            // Parse failures surface as SerializationException, a subclass of
            // IllegalArgumentException, so they end up here as "not_object". So does any valid
            // JSON that is not an object.
            contractJson.parseToJsonElement(bytes.decodeToString()) as? JsonObject
        } catch (malformed: IllegalArgumentException) {
            null
        } ?: return RealtimePublication.Ignored("not_object")
        // `v` must be a JSON number. `1` and `1.0` both give 1.0 and pass. The string `"1"`, `2`,
        // or a missing `v` all give "unsupported_version".
        val version = (obj["v"] as? JsonPrimitive)?.takeIf { !it.isString }?.doubleOrNull
        if (version != 1.0) return RealtimePublication.Ignored("unsupported_version")
        val kind = (obj["kind"] as? JsonPrimitive)?.takeIf { it.isString }?.content
            ?: return RealtimePublication.Ignored("no_kind")
        // Известный hint-kind сначала пробуем как RealtimeHint; не разобрался — идём к остальным веткам.
        if (RealtimeHintKind.of(kind) !is RealtimeHintKind.Unknown) {
            decode { contractJson.decodeFromJsonElement(RealtimeHint.serializer(), obj) }
                ?.let { return RealtimePublication.Hint(it) }
        }
        // Unlike the hint branch, a Telegram call kind that fails to decode stops here as
        // "undecodable" and never reaches the call-signal fallback.
        if (kind == TELEGRAM_CALL_KIND) {
            return decode { contractJson.decodeFromJsonElement(TelegramCallUpdate.serializer(), obj) }
                ?.let { RealtimePublication.TelegramCall(it) }
                ?: RealtimePublication.Ignored("undecodable")
        }
        if (kind == TELEGRAM_CALL_SIGNAL_KIND) {
            return decode { contractJson.decodeFromJsonElement(TelegramCallSignalEvent.serializer(), obj) }
                ?.let { RealtimePublication.TelegramCallSignal(it) }
                ?: RealtimePublication.Ignored("undecodable")
        }
        // Every remaining kind is handed to CallSignalSerializer. This includes a hint kind whose
        // payload was not a valid RealtimeHint.
        val signal = decode { contractJson.decodeFromJsonElement(CallSignalSerializer, obj) }
            ?: return RealtimePublication.Ignored("undecodable")
        // A kind the serializer does not recognise is reported with its name. For example, kind
        // "foo.bar" gives "unknown_kind:foo.bar".
        if (signal is CallSignal.Unknown) return RealtimePublication.Ignored("unknown_kind:$kind")
        return RealtimePublication.CallSignal(signal)
    }

    /** Нарушения контракта payload = null (→ Ignored), а не исключение. */
    private inline fun <T> decode(read: () -> T): T? =
        try {
            read()
        } catch (unreadable: IllegalArgumentException) {
            null
        }
}
