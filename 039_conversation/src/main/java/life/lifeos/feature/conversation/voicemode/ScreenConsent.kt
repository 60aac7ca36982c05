package life.lifeos.feature.conversation.voicemode

/**
 * The system consent for sharing the screen: a callback the screen's button
 * invokes. Built by [rememberScreenConsent], which may return null where the
 * platform has none.
 */
interface ScreenConsent {
    /**
     * Ask the system. The answer arrives on the callbacks the implementation
     * was built with.
     */
    fun ask()
}
