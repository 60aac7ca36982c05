/*
 * Describes one edit of a room's preferences and turns it into a JSON body that carries only the
 * fields being changed.
 */
package life.lifeos.core.sync

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * One change of a room's preferences: a pin to set ([pinned] null leaves it), what to do to
 * the mute rule, and an unread mark to set.
 */
data class RoomPreferenceChange(
    val pinned: Boolean? = null,
    val mute: RoomMuteChange = RoomMuteChange.Keep,
    /** The viewer's own unread mark to set; null leaves it. */
    val markedUnread: Boolean? = null,
) {
    /**
     * The PUT body: only what changes is sent. A mute turned off is sent as an explicit null, which
     * a kept mute never is.
     */
    fun body(): JsonObject = buildJsonObject {
        pinned?.let { put("pinned", JsonPrimitive(it)) }
        markedUnread?.let { put("markedUnread", JsonPrimitive(it)) }
        // Keep adds no key, while TurnOff sends an explicit null, so leaving the mute and removing
        // it produce different bodies. TurnOff alone gives {"mute":null}; a pin plus a day mute
        // gives {"pinned":true,"mute":"day"}.
        when (mute) {
            is RoomMuteChange.For -> put("mute", JsonPrimitive(mute.duration.raw))
            RoomMuteChange.TurnOff -> put("mute", JsonNull)
            RoomMuteChange.Keep -> Unit
        }
    }
}
