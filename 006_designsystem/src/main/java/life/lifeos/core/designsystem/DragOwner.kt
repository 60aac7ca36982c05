package life.lifeos.core.designsystem

/** Which gesture owns the current drag: a row drag or the pager. */
enum class DragOwner { Row, Pager }
