package life.lifeos.feature.conversation.message

import life.lifeos.core.strings.StringKey

/**
 * A run's header line: a [label] key, a [tag], the display-time [shown]
 * chip text, and an optional [open] action for opening that tag's own UI.
 */
internal data class LeadLine(val label: StringKey, val tag: String, val shown: String, val open: (() -> Unit)? = null)
