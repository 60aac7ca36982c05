/*
 * Draws the navigation drawer's account header: a pressable avatar-and-name block that calls
 * onOpen, an optional profile error line with a retry button, and a settings icon button that
 * calls onSettings. The profile, identity and profile error are collected from AccountIdentity as
 * lifecycle-aware state, so the header redraws whenever any of them changes. The shown name is the
 * profile's display name when a profile is loaded, else the signed-in user's. Retry runs
 * account.refresh() in a coroutine scope owned by the error row.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AuthUser
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.IconButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.AccountIdentity
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * Used as both the start and end padding, so the header content is inset equally on both sides.
 */
private val ProfileInset = Spacing.md

@Composable
fun DrawerAccountHeader(user: AuthUser, account: AccountIdentity, onOpen: () -> Unit, onSettings: () -> Unit) {
    val profile by account.profile.collectAsStateWithLifecycle()
    val identity by account.identity.collectAsStateWithLifecycle()
    val profileError by account.profileError.collectAsStateWithLifecycle()
    val name = profile?.displayName ?: user.displayName
    // Computed inside remember keyed on profile and identity, so handleOrEmail is read again only
    // when one of those two values changes.
    val line = remember(profile, identity) { account.handleOrEmail }
    // The resolved name is put in for the "name" placeholder, and the result becomes the
    // accessibility description of the pressable block.
    val label = text(StringKeys.navigationAccountProfile, mapOf("name" to name))
    Row(
        Modifier.fillMaxWidth()
            .padding(start = ProfileInset, top = Spacing.step5, end = ProfileInset, bottom = Spacing.step4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 gives this column all width left over, so the settings button at the end keeps
        // its own size.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
            PressableRow(onClick = onOpen, testId = "drawer-account", modifier = Modifier.semantics { contentDescription = label }) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AvatarStamp(
                        content = PersonAvatar.content(user.id, name, profile?.avatarRevision),
                        size = AvatarSize.Drawer,
                    )
                    Column(verticalArrangement = Arrangement.spacedBy(Spacing.section), horizontalAlignment = Alignment.Start) {
                        // Kept to one ellipsized line so a long name cannot make the header
                        // taller.
                        LifeOSText(name, TextStyle.Title, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        // A null line leaves out the caption, so the block then shows only the
                        // name beside the avatar.
                        line?.let {
                            LifeOSText(it, TextStyle.CaptionRegular, color = Palette.inkMuted, overflow = TextOverflow.Ellipsis, maxLines = 1)
                        }
                    }
                }
            }
            // The error row appears only when shownProfileError returns non-null, with its text
            // localized through the current LocalLocalizer.
            shownProfileError(profileError)?.let { AccountFailure(LocalLocalizer.current.message(it), account) }
        }
        IconButton(IconName.SETTINGS, text(StringKeys.settingsTitle), "drawer-settings", onSettings, kind = IconButtonKind.Muted)
    }
}

// Connection failures are not shown in the header; any other profile error is.
fun shownProfileError(error: ApiError?): ApiError? =
    error?.takeUnless(::isConnectionFailure)

@Composable
private fun AccountFailure(message: String, account: AccountIdentity) {
    // This scope is cancelled when AccountFailure leaves the composition, and a refresh still
    // running at that point is cancelled with it.
    val scope = rememberCoroutineScope()
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With fill false the message can shrink so the retry button keeps room, but it never
        // stretches past its own width.
        StatusLine(text = message, tone = StatusLineTone.Error, modifier = Modifier.weight(1f, fill = false))
        LifeOSButton(
            title = text(StringKeys.commonRetry),
            testId = "drawer-account-retry",
            onClick = { scope.launch { account.refresh() } },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
        )
    }
}
