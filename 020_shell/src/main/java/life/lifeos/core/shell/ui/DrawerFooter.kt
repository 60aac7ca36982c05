/*
 * Lays out a single full-width footer row with two pieces: a pressable version caption that takes
 * the leftover width, then a sign-out icon button at the end. Tapping the caption copies the
 * identity's header value, plays a success haptic and shows a toast, in that order.
 */
package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.PressableRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.strings.StringKeys

/**
 * Drawer footer. The version label fills the space beside the sign-out
 * button and doubles as a tap target that copies the client identity
 * header value to the clipboard. The sign-out icon-button sits at the
 * trailing end of the row.
 */
@Composable
fun DrawerFooter(identity: ClientIdentity, onSignOut: () -> Unit) {
    // The clipboard, haptic and toast helpers and the copied message are obtained once during
    // composition, so the click handler below only uses values that are already resolved.
    val clipboard = rememberClipboardCopy()
    val haptic = rememberHaptic()
    val toastCenter = LocalToastCenter.current
    val copiedMessage = text(StringKeys.conversationCodeCopyCopied)

    Row(
        modifier = Modifier.fillMaxWidth().padding(
            start = Spacing.step3,
            end = Spacing.md,
            top = Spacing.step2,
            bottom = Spacing.step4,
        ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // If no toast center is provided, the toast is skipped, but the copy and the haptic still
        // happen.
        PressableRow(
            onClick = {
                clipboard(identity.headerValue)
                haptic(Haptic.Success)
                toastCenter?.show(copiedMessage)
            },
            testId = "drawer-version",
            // Takes all the row space left beside the sign-out button.
            modifier = Modifier.weight(1f),
        ) {
            // The minimum height keeps the tap area at least touch-target tall even though the
            // caption text is smaller.
            Row(
                modifier = Modifier
                    .heightIn(min = Metrics.touchTarget)
                    .padding(horizontal = Spacing.step4),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The version label is substituted into the localized string under the "version"
                // placeholder key.
                LifeOSText(
                    text = text(
                        StringKeys.navigationVersion,
                        mapOf("version" to identity.versionLabel),
                    ),
                    style = TextStyle.CaptionRegular,
                    color = Palette.inkMuted,
                )
            }
        }

        // The sign-out callback is passed straight through, so any confirmation step has to come
        // from the caller's onSignOut.
        IconButton(
            icon = IconName.LOGOUT,
            label = text(StringKeys.authSignOutAction),
            testId = "drawer-sign-out",
            onClick = onSignOut,
        )
    }
}
