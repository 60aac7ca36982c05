package life.lifeos.feature.roomdetails.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.contracts.GroupInviteLink
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.InviteLinksModel

/**
 * The active-link section. While the links are still loading (and no failure is
 * set) it shows a loading status, an empty list shows a note, and otherwise every
 * link gets its own [InviteLinkRow]. [actions] bundles the copy/share/revoke hooks.
 */
@Composable
internal fun InviteLinkList(state: InviteLinksModel.State, actions: InviteLinkActions) {
    val active = state.active
    // The header is hidden while loading and when the list is empty; orEmpty makes a null list
    // count as 0.
    SectionList(
        title = text(StringKeys.conversationInviteLinksActive, mapOf("count" to active.orEmpty().size))
            .takeIf { !active.isNullOrEmpty() },
    ) {
        when {
            active == null -> {
                // With a failure set and no list yet, this branch renders nothing, so the section
                // never shows a loading status next to an error.
                if (state.failure == null) {
                    InlineStatus(
                        text(StringKeys.conversationInviteLinksLoading),
                        tone = InlineStatusTone.Loading,
                    )
                }
            }
            active.isEmpty() -> {
                InfoNote(
                    text(StringKeys.conversationInviteLinksEmpty),
                )
            }
            else -> active.forEach { link -> InviteLinkRow(link, state.busy, actions) }
        }
    }
}

/**
 * One link row: a link leading, the URL without its scheme as the title (or a
 * "hidden" placeholder when there is no URL), the uses/expiry facts as the
 * description, and Copy + Share + Revoke trailing icon buttons. Copy and Share
 * only appear when the URL is known, Share only when a share hook is set. Revoke
 * is enabled only while nothing is busy and shows progress while [busy] is
 * revoking this link.
 */
@Composable
private fun InviteLinkRow(
    link: GroupInviteLink,
    busy: InviteLinksModel.Busy?,
    actions: InviteLinkActions,
) {
    val url = link.url
    val display = url?.removePrefix("https://")?.removePrefix("http://")
        ?: text(StringKeys.conversationInviteLinksHidden)
    ListRow(
        title = display,
        testId = "invite-link-row",
        null,
        leading = RowLeading.Icon(IconName.LINK),
        sub = linkSub(link),
        trailing = RowTrailing.Custom {
            if (url != null) {
                IconButton(
                    icon = IconName.COPY,
                    // The label embeds the stripped link text.
                    label = text(StringKeys.conversationInviteLinksCopyLabel, mapOf("link" to display)),
                    testId = "invite-link-copy",
                    onClick = remember(actions, url) { { actions.onCopy(url) } },
                )
                // Copying the hook into a local lets the null check hold for the call below.
                val share = actions.onShare
                if (share != null) {
                    IconButton(
                        icon = IconName.SHARE,
                        label = text(StringKeys.conversationArtifactsCardShare),
                        testId = "invite-link-share",
                        onClick = remember(share, url) { { share(url) } },
                    )
                }
            }
            IconButton(
                icon = IconName.UNLINK,
                label = text(StringKeys.conversationInviteLinksRevokeLabel, mapOf("link" to display)),
                testId = "invite-link-revoke",
                tint = Palette.danger,
                enabled = busy == null,
                busy = busy == InviteLinksModel.Busy.Revoking(link.id),
                onClick = remember(actions, link) { { actions.onRevoke(link) } },
            )
        },
    )
}

/** Usage count (against the maximum when one is set), joined with the expiry date when the link expires. */
@Composable
private fun linkSub(link: GroupInviteLink): String {
    val format = rememberTimeFormat()
    val uses = link.uses.toLong()
    val usage = link.maxUses
        ?.let { text(StringKeys.conversationInviteLinksUsesOf, mapOf("uses" to uses, "max" to it.toLong())) }
        ?: text(StringKeys.conversationInviteLinksUses, mapOf("uses" to uses))
    // When parse gives null, the expiry part is dropped and only the usage text remains.
    val expiry = ServerDate.parse(link.expiresAt)?.let {
        text(StringKeys.conversationInviteLinksUntil, mapOf("date" to format.stamp(it)))
    }
    // The two parts are joined with " · "; with no expiry there is no separator.
    return listOfNotNull(usage, expiry).joinToString(" · ")
}
