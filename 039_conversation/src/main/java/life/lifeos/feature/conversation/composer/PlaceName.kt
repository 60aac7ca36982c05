package life.lifeos.feature.conversation.composer

/**
 * The human place label from a resolved address, or null when there is no
 * usable label.
 */
internal class PlaceName(val label: String?)
