package life.lifeos.feature.telegram.list

import life.lifeos.core.designsystem.MenuOpening

/** Row gestures: tap to open, long-press, and the action menu. */
class RowTaps(
    val open: () -> Unit,
    val longPress: () -> Unit = {},
    val menu: (MenuOpening) -> Unit = {},
)
