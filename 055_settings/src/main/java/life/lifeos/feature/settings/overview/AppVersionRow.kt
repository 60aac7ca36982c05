/*
 * Shows the app version row in settings, with the identity's version and build substituted into
 * the "version" placeholder as "version (build)". A long press copies `identity.headerValue`,
 * plays a success haptic and, if a toast center is provided, shows the copied message.
 */
package life.lifeos.feature.settings.overview

import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.Modifier
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.designsystem.rememberHaptic
import life.lifeos.core.designsystem.text
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.strings.StringKeys

/**
 * Identity row: the app version label; its action copies the full client
 * identity header value to the clipboard via [rememberClipboardCopy].
 */
@Composable
fun AppVersionRow(identity: ClientIdentity) {
    val copy = rememberClipboardCopy()
    val haptic = rememberHaptic()
    // Optional: without a toast center the copy stays silent.
    val toasts: ToastCenter? = LocalToastCenter.current
    val copied = text(StringKeys.conversationCodeCopyCopied)
    val versionLabel = text(
        StringKeys.navigationVersion,
        mapOf("version" to "${identity.version} (${identity.build})"),
    )
    // Keyed on every captured value, so the lambda is rebuilt when the identity, clipboard,
    // haptic, toast center or message changes. Without these keys it would keep using stale
    // values.
    val onCopyIdentity = remember(copy, identity, haptic, toasts, copied) {
        {
            copy(identity.headerValue)
            haptic(Haptic.Success)
            toasts?.show(copied)
        }
    }
    // `onClick` is null, so a plain tap does nothing and only a long press copies. `pointerInput`
    // is keyed on the lambda, so the gesture detector restarts with the current one.
    ListRow(
        onClick = null,
        title = versionLabel,
        testId = "settings-version",
        modifier = Modifier.pointerInput(onCopyIdentity) { detectTapGestures(onLongPress = { onCopyIdentity() }) },
        leading = RowLeading.Icon(IconName.INFO),
    )
}
