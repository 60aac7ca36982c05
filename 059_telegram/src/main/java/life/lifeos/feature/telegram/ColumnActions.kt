package life.lifeos.feature.telegram

/**
 * Actions the column header offers.
 */
class ColumnActions(val search: () -> Unit, val newChat: (() -> Unit)?, val canStart: Boolean = true)
