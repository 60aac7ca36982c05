package life.lifeos.feature.organizations.support

import life.lifeos.core.designsystem.ActionBarItem

/** The submit action of a page, with its busy and enabled state. */
class PageSubmit(
    val action: ActionBarItem,
    /** Whether the submit is in progress. */
    val busy: Boolean,
    /** Whether the command may be pressed at all. */
    val enabled: Boolean,
)
