package life.lifeos.feature.telegram

/** Everything the column header draws. */
class ColumnHeading(val title: String, val connecting: Boolean = false, val searching: Boolean = false)
