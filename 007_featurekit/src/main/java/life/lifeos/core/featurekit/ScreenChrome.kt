package life.lifeos.core.featurekit

/**
 * The top bar a destination renders: what its button does, the panel it expands to, and
 * the one action behind the button.
 */
data class ScreenChrome(
    val navigation: ScreenNavigation,
    val expansion: PanelExpansion?,
    val onNavigate: () -> Unit,
) {
    /**
     * For destinations whose button expands to no panel; expansion is null.
     */
    constructor(navigation: ScreenNavigation, onNavigate: () -> Unit) : this(navigation, null, onNavigate)
}
