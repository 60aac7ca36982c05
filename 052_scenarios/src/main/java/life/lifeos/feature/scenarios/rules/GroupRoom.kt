package life.lifeos.feature.scenarios.rules

/**
 * Data-class equality compares id, title and canManage together.
 */
data class GroupRoom(val id: String, val title: String, val canManage: Boolean)
