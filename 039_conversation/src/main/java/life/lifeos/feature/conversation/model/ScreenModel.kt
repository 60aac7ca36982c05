package life.lifeos.feature.conversation.model

/**
 * The library-free part of a screen-scoped model: what a host needs to scope a
 * model to its screen and release it.
 */
interface ScreenModel {
    /** Cancel whatever this model still has in flight. */
    fun close()
}
