package life.lifeos.core.glasses

/**
 * What renders on the lens: a title, text lines and buttons.
 */
data class GlassesScreen(
    val title: String,
    val lines: List<String> = emptyList(),
    val buttons: List<Button> = emptyList(),
) {
    /**
     * Binds a label to a [GlassesAction]; several buttons may share one action.
     */
    data class Button(
        val action: GlassesAction,
        val label: String,
        val primary: Boolean = false,
    )
}
