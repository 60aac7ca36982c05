package life.lifeos.core.featurekit.voicemode

import life.lifeos.core.sync.KeyValueStore

// Asks about notifications at most once: the asked flag is stored before the prompt runs, and any later call
// lets the caller go on without asking again.
internal class VoiceModeNotifications(private val store: KeyValueStore) {
    // With no prompt set there is nothing to ask and nothing is recorded, so a later call can still ask.
    var prompt: NotificationPrompt? = null

    suspend fun askOnce(): Boolean {
        val prompt = this.prompt ?: return true
        // Any stored value counts as asked.
        if (store.string(ASKED) != null) return true
        // The flag is stored before the prompt runs, so a prompt that throws or is cancelled is
        // not shown again.
        store.setString(ASKED, ASKED_VALUE)
        return prompt.ask()
    }

    private companion object {
        const val ASKED = "voice-mode.notifications-asked"
        const val ASKED_VALUE = "1"
    }
}
