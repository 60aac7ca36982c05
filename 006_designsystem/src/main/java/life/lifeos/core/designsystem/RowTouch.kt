package life.lifeos.core.designsystem

/** The edge side a row touch started on and whether that touch was swallowed. */
internal class RowTouch(val side: EdgeSide, val swallowed: Boolean)
