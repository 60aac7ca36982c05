package life.lifeos.feature.conversation.composer

/** Which denied permission the composer is prompting about. */
enum class PermissionSettings(
    /** Stable log token. */
    val log: String,
) {
    /**
     * This is logged as "voice", not its constant name. Keep the tokens unchanged on rename.
     */
    Microphone("voice"),
    Location("location"),
}
