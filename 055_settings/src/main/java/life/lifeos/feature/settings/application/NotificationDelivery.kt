/*
 * Renders the notification delivery card from a PushStatus and picks one of two layouts: a
 * read-only running row, or a phone switch wired to NotificationsModel.
 */
package life.lifeos.feature.settings.application

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.push.PushStatus
import life.lifeos.core.strings.StringKeys

/** Delivery card: the phone switch, plus an explanation row whenever push is not fully enabled. */
@Composable
internal fun DeliverySection(status: PushStatus, model: NotificationsModel, onEnable: (() -> Unit)?) {
    CardGroup(title = text(StringKeys.nativeNotificationsDeliveryTitle)) {
        when (status) {
            // WhileRunning gets only a non-clickable informational row, with no switch and no
            // explanation row.
            PushStatus.WhileRunning -> ListRow(
                title = text(StringKeys.nativeSettingsPushWhileRunning),
                testId = "settings-push-status",
                onClick = null,
                leading = RowLeading.Icon(IconName.DEVICE_PHONE),
            )

            else -> {
                // The switch shows status.phoneOn and writes through model::setPhone; when the
                // status does not accept preferences it stays visible but disabled.
                ListRow(
                    title = text(StringKeys.nativeNotificationsPhone),
                    testId = "settings-push-phone",
                    onClick = null,
                    leading = RowLeading.Icon(IconName.DEVICE_PHONE),
                    trailing = RowTrailing.Switch(status.phoneOn, model::setPhone),
                    enabled = status.acceptsPreferences,
                )
                // onEnable may be null and is handed on unchanged, together with model::retryPush
                // as the retry hook.
                if (status.needsExplaining) PushStatusRow(status, onEnable, model::retryPush)
            }
        }
    }
}

/**
 * Any status other than Enabled counts, but WhileRunning never reaches this check because the
 * branch above handles it.
 */
private val PushStatus.needsExplaining: Boolean get() = this != PushStatus.Enabled
