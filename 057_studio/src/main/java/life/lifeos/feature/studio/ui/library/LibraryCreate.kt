package life.lifeos.feature.studio.ui.library

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

/**
 * The Library's own create action: a [title] and [icon], and [run] to perform it.
 */
class LibraryCreate(val title: StringKey, val icon: IconName, val run: () -> Unit)
