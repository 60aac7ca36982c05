package life.lifeos.feature.callscreen.telegram

import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.callmedia.CallDevices
import life.lifeos.core.telegramcalls.TelegramCallPhase

/**
 * What the Telegram call screens read from the live call: its phase, whether the caller is muted,
 * the peer's name and key, and the optional audio, device and video facts.
 */
class TelegramCallFacts(
    val phase: TelegramCallPhase,
    val muted: Boolean,
    val name: String,
    val peerKey: String,
    /** The call's audio, or null when none is available. */
    val audio: CallAudio? = null,
    /** The call's devices, or null when none are available. */
    val devices: CallDevices? = null,
    /** The call's video, or null when none is offered. */
    val video: TelegramCallVideo? = null,
)
