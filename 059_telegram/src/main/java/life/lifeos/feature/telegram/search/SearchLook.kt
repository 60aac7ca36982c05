/*
 * Carries the two render helpers for search rows: one turns a dialog into its row line, the other
 * builds avatar content.
 */
package life.lifeos.feature.telegram.search

import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.telegram.TelegramRowLine

internal class SearchLook(
    val rowLine: (TelegramDialog) -> TelegramRowLine,
    val avatar: (TelegramMediaRef?, String, String) -> AvatarContent
)
