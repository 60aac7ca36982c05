package life.lifeos.core.featurekit

/**
 * A panel a person may have opened and closed: its state and the flip.
 */
data class PanelExpansion(
    val expanded: Boolean,
    val toggle: () -> Unit,
)
