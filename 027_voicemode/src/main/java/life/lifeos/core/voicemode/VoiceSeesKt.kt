@file:JvmName("VoiceSeesKt")

package life.lifeos.core.voicemode

import life.lifeos.core.contracts.VoiceModeSettings
import life.lifeos.core.contracts.VoiceSessionSight

/**
 * Seçilen gerçek zamanlı sağlayıcının sight'ı. `realtime` yoksa `defaultRealtime`
 * kullanılır; seçenek bulunamaz ya da kullanılamazsa null.
 */
fun VoiceModeSettings.chosenSight(): VoiceSessionSight? {
    // realtime wins over defaultRealtime.
    val id = realtime ?: defaultRealtime ?: return null
    // Only the first matching id counts; if unavailable, no sight.
    return realtimeOptions?.firstOrNull { it.id == id }?.takeIf { it.available }?.sight
}
