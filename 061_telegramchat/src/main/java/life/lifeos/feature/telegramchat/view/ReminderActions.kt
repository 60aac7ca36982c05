package life.lifeos.feature.telegramchat.view

import java.time.Instant

/**
 * The reminder sheet's wiring: [update] edits the [ReminderForm], [submit] schedules the
 * reminder at the chosen time, [close] dismisses the sheet, and [busy] / [failure] carry the
 * submission state.
 */
internal class ReminderActions(
    public val update: ((ReminderForm) -> ReminderForm) -> Unit,
    public val submit: (Instant) -> Unit,
    public val close: () -> Unit,
    public val busy: Boolean = false,
    public val failure: String? = null,
)
