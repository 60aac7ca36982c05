package life.lifeos.core.featurekit

/**
 * Which way the top bar's button steps.
 */
enum class ScreenNavigation {
    /** No navigation button at all. */
    None,
    /** Step back. */
    Back,
    /** Close instead of stepping back. */
    Close,
    /** The list pane is on screen beside this one. */
    Panel,
}
