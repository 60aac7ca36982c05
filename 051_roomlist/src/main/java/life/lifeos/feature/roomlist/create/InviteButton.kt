package life.lifeos.feature.roomlist.create

/** One invitation action. */
private class InviteButton(
    val title: String,
    val testId: String,
    val onClick: () -> Unit,
    val busy: Boolean = false,
    val enabled: Boolean = true,
)
