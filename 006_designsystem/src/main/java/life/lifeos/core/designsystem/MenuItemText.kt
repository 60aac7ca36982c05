package life.lifeos.core.designsystem

/** A row's words. [note] is the subtitle under the title; [destructive] marks the row's action as destructive. */
class MenuItemText(val title: String, val note: String? = null, val destructive: Boolean = false)
