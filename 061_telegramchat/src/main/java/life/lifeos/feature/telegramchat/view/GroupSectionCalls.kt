package life.lifeos.feature.telegramchat.view

import life.lifeos.core.featurekit.telegramgroups.BindingRowCalls

/**
 * The grouping section's callbacks. [rows] is the strip's per-row actions;
 * [onConnect] opens the grouping sheet.
 */
class GroupSectionCalls(
  val rows: BindingRowCalls,
  val onConnect: () -> Unit,
  val onRetry: () -> Unit,
)
