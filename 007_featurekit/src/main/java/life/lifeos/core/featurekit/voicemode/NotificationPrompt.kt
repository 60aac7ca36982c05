package life.lifeos.core.featurekit.voicemode

/** The notification permission prompt, supplied by the platform. */
interface NotificationPrompt {

    /** Shows the prompt and reports whether the user allowed it. */
    suspend fun ask(): Boolean
}
