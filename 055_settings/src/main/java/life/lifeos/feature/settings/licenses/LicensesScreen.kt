/*
 * Shows the packaged open-source notices along with an action that opens a fixed source-code link.
 * The notices are read once for each services instance. If the link cannot be opened, a warning is
 * logged and an error toast is shown.
 */
package life.lifeos.feature.settings.licenses

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import java.io.IOException
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.notices.NoticeSection
import life.lifeos.core.notices.OpenSourceNotices
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys

/** Lists the shipped open-source notices. */
@Composable
public fun LicensesScreen() {
    val services = LocalAppServices.current
    val uriHandler = LocalUriHandler.current
    val notices =
        remember(services) { readNotices(services.logger.child("licenses")) }
    val failedText = text(StringKeys.nativeSettingsLicensesSourceFailed)
    // failedText is a key so the remembered lambda picks up a changed localized message instead of
    // keeping a stale one.
    val onClick: () -> Unit = remember(uriHandler, services, failedText) {
        {
            val target = "https://github.com/pytgcalls/ntgcalls/tree/v3.0.2"
            try {
                uriHandler.openUri(target)
            } catch (failure: IllegalArgumentException) {
                services.logger.child("licenses").warning(
                    "licenses_source_not_opened",
                    mapOf("reason" to failure.javaClass.simpleName),
                )
                services.toasts.show(failedText, ToastCenter.Kind.Error)
            }
        }
    }
    LicensesPage(notices = notices, openSource = onClick)
}

/**
 * Missing or unreadable packaged notices are logged and yield null.
 */
private fun readNotices(logger: Logger): List<NoticeSection>? =
    try {
        OpenSourceNotices.sections()
    } catch (missing: IOException) {
        // A null exception message is logged as "unknown".
        logger.warning("licenses_notices_missing", mapOf("reason" to (missing.message ?: "unknown")))
        null
    }
