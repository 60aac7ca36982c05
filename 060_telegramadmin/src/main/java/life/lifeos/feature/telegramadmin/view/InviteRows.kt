/*
 * Renders an invite book as Compose sections: an optional primary link with inline Copy, Share and
 * Revoke rows, an always-present Additional section headed by a Create row, then any revoked links
 * and a revoked-list error. One caption lambda, built from the observed time format, supplies the
 * sub-text for every invite row. Additional invites open a per-row menu whose items close the menu
 * and then call the same shared InviteActions callbacks as the primary rows. The busy flag
 * disables Create, the primary's Revoke row and every additional row.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import life.lifeos.core.contracts.TelegramInviteLink
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTone
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.InviteCaption
import life.lifeos.feature.telegramadmin.model.InviteBook

@Composable
fun InviteBookView(book: InviteBook, actions: InviteActions, busy: Boolean, create: () -> Unit) {
  // The lambda reads clock.now each time it is called, so every caption uses the time of the
  // composition that invokes it; the lambda itself is rebuilt only when clock changes.
  val clock = rememberTimeFormat()
  // The time-left caption is keyed off the observed format; recompute it whenever the format changes.
  val caption = remember(clock) { { invite: TelegramInviteLink -> InviteCaption.of(invite, clock, clock.now) } }

  // With no primary, this whole section is skipped; the Additional section below renders either
  // way.
  book.primary?.let { primary ->
    SectionList(title = text(StringKeys.telegramInvitesPrimary), divided = true) {
      // onClick is null, so this summary row only displays the link; the rows below act on it.
      ListRow(
        title = InviteCaption.title(primary),
        testId = "telegram-invite-row",
        onClick = null,
        sub = caption(primary),
        leading = RowLeading.Icon(IconName.LINK),
      )
      ListRow(
        title = text(StringKeys.telegramInvitesCopy),
        testId = "telegram-invite-copy",
        onClick = { actions.copy(primary.link) },
        leading = RowLeading.Icon(IconName.COPY),
      )
      // Share is gated by the (optional) callback, so the row is omitted when none is wired.
      actions.share?.let { share ->
        ListRow(
          title = text(StringKeys.telegramInvitesShare),
          testId = "telegram-invite-share",
          onClick = { share(primary.link) },
          leading = RowLeading.Icon(IconName.SHARE),
        )
      }
      // Only Revoke here receives busy; the Copy and Share rows above are given no enabled
      // argument.
      ListRow(
        title = text(StringKeys.telegramInvitesRevoke),
        testId = "telegram-invite-revoke",
        onClick = { actions.revoke(primary.link) },
        leading = RowLeading.Icon(IconName.UNLINK),
        tone = RowTone.Danger,
        enabled = !busy,
      )
    }
  }

  // Rendered even when there are no additional invites, so the Create row stays reachable.
  SectionList(title = text(StringKeys.telegramInvitesAdditional), divided = true) {
    // Create row heads the Additional section.
    ListRow(
      title = text(StringKeys.telegramInvitesCreate),
      testId = "telegram-invites-create",
      onClick = create,
      leading = RowLeading.Icon(IconName.PLUS),
      enabled = !busy,
    )
    // Each caption is computed here and passed down as a plain string, so AdditionalRow never
    // touches the time format.
    book.additional.forEach { invite ->
      AdditionalRow(invite = invite, caption = caption(invite), actions = actions, busy = busy)
    }
  }
  // The primary isn't counted here — this shows when there are no *additional* links,
  // possibly alongside a primary.
  if (book.additional.isEmpty()) {
    // Uses the same horizontal padding as the failure status at the end, so both line up outside
    // the section lists.
    InfoNote(
      text = text(StringKeys.telegramInvitesEmpty),
      modifier = Modifier.padding(horizontal = Spacing.step4),
    )
  }

  // Revoked rows are display-only: title + caption, no actions, no destructive styling.
  if (book.revoked.isNotEmpty()) {
    SectionList(title = text(StringKeys.telegramInvitesRevokedHeader), divided = true) {
      // Every revoked entry uses the same test id, so tests tell them apart by position or text.
      book.revoked.forEach { invite ->
        ListRow(
          title = InviteCaption.title(invite),
          testId = "telegram-invite-revoked-row",
          onClick = null,
          sub = caption(invite),
          leading = RowLeading.Icon(IconName.UNLINK),
        )
      }
    }
  }

  // A revoked-list load failure shows inline below; the managed book above still renders.
  book.revokedFailure?.let { failure ->
    InlineStatus(
      text = failure,
      modifier = Modifier.padding(horizontal = Spacing.step4),
      tone = InlineStatusTone.Error,
    )
  }
}

/** An additional invite row: its caption text plus an overflow menu with Copy / Share / Revoke. */
@Composable
private fun AdditionalRow(
  invite: TelegramInviteLink,
  caption: String,
  actions: InviteActions,
  busy: Boolean,
) {
  // Menu open state belongs to this row's composition and starts closed.
  var expanded by remember { mutableStateOf(false) }
  // The Box holds the row and its menu together, so the menu is positioned relative to this row.
  Box(contentAlignment = Alignment.TopStart) {
    // Tapping the row only opens the menu; the actions run from the menu items. While busy, the
    // row is passed enabled = false.
    ListRow(
      title = InviteCaption.title(invite),
      testId = "telegram-invite-row",
      onClick = { expanded = true },
      sub = caption,
      leading = RowLeading.Icon(IconName.LINK),
      enabled = !busy,
    )
    ActionMenu(expanded = expanded, onDismiss = { expanded = false }) {
      // Each item closes the menu before running its action, so the menu isn't left open
      // afterwards.
      MenuItem(
        MenuItemText(text(StringKeys.telegramInvitesCopy)),
        "telegram-invite-copy",
        onClick = {
          expanded = false
          actions.copy(invite.link)
        },
      )
      // As with the primary section, Share appears only when a share callback is wired.
      actions.share?.let { share ->
        MenuItem(
          MenuItemText(text(StringKeys.telegramInvitesShare)),
          "telegram-invite-share",
          onClick = {
            expanded = false
            share(invite.link)
          },
        )
      }
      // Revoke takes no busy check of its own; the menu is reached only through the row above,
      // which is disabled while busy.
      MenuItem(
        MenuItemText(text(StringKeys.telegramInvitesRevoke), destructive = true),
        "telegram-invite-revoke",
        onClick = {
          expanded = false
          actions.revoke(invite.link)
        },
      )
    }
  }
}
