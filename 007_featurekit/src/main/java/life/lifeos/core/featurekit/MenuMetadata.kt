package life.lifeos.core.featurekit

/**
 * Beta flag and attention cue for a menu entry.
 */
public data class MenuMetadata(
    val beta: Boolean = false,
    val attention: MenuAttention? = null,
)
