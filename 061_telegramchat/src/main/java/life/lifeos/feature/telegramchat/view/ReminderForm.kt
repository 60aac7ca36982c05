package life.lifeos.feature.telegramchat.view

import life.lifeos.feature.telegramchat.logic.ReminderWall
import life.lifeos.feature.telegramchat.model.ReminderDraft

/**
 * The reminder form state.
 *
 * [picking] is the wall value being picked, if any; [invalid] marks the
 * form as not acceptable.
 */
internal data class ReminderForm(
    val draft: ReminderDraft,
    val wall: ReminderWall,
    val picking: WallPick? = null,
    val invalid: Boolean = false,
)
