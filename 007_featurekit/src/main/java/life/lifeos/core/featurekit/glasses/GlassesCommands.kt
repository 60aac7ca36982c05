package life.lifeos.core.featurekit.glasses

import androidx.compose.runtime.Stable
import life.lifeos.core.voicemode.VoiceGlassesCommand

/**
 * Keeps track of the glasses command ids already seen, so that each command
 * is acted on at most once.
 */
@Stable
class GlassesCommands {
    private val seen = HashSet<String>()

    /**
     * Starts a fresh ledger; the command that is current at this point counts
     * as already seen.
     */
    fun opened(current: VoiceGlassesCommand?) {
        seen.clear()
        // The command already current when opening counts as handled, so take will not act on it.
        current?.let { seen.add(it.id) }
    }

    /**
     * A command to act on now, or null. A command is never answered twice.
     */
    fun take(command: VoiceGlassesCommand?): VoiceGlassesCommand? =
        command?.takeIf { seen.add(it.id) }
}
