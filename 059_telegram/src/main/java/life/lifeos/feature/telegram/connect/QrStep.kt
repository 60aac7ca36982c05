package life.lifeos.feature.telegram.connect

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import java.time.Duration

import kotlinx.coroutines.delay

import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.NumberedInstructions
import life.lifeos.core.designsystem.QrCode
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.ServerDate
import life.lifeos.core.strings.StringKeys

/** Extra wait past the token's expiry before a fresh QR is requested. */
private val REFRESH_GRACE = Duration.ofSeconds(1)

/**
 * The QR login step: a self-refreshing QR code with the in-Telegram instructions, a switch to
 * the phone path and a cancel.
 */
@Composable
fun QrStep(login: TelegramLogin, actions: ConnectActions) {
    val time = rememberTimeFormat()
    val qr = login.qr
    // Waits until the current token expires, then asks the model for a fresh QR; the timer
    // restarts whenever the expiry changes.
    LaunchedEffect(qr?.expiresAt) {
        // Reads the snapshot captured when the effect launched. Later changes arrive only through
        // a new expiry key.
        if (qr == null) return@LaunchedEffect
        // Without an expiry no timer is scheduled, so the code stays on screen until the model
        // supplies another.
        val expiresAt = qr.expiresAt?.let(ServerDate::parse) ?: return@LaunchedEffect
        // A past expiry gives a negative wait, which is clamped to zero so the refresh fires at
        // once. For example, 30 s left waits 31 s, while 5 s overdue gives −4 s and waits 0.
        delay((Duration.between(time.now, expiresAt) + REFRESH_GRACE).toMillis().coerceAtLeast(0))
        actions.model.refreshQr()
    }

    StepTitle(
        title = text(StringKeys.nativeTelegramLoginQrTitle),
        lead = text(StringKeys.nativeTelegramLoginQrLead),
    )
    // Before the first QR arrives, the title and instructions render without a code.
    qr?.let {
        Box(modifier = Modifier.padding(Spacing.step4), contentAlignment = Alignment.Center) {
            QrCodeView(url = it.url)
        }
    }
    NumberedInstructions(
        steps = listOf(
            text(StringKeys.nativeTelegramLoginQrStepOpen),
            text(StringKeys.nativeTelegramLoginQrStepDevices),
            text(StringKeys.nativeTelegramLoginQrStepScan),
        ),
        modifier = Modifier.fillMaxWidth(),
    )
    // Leaves the QR path and switches to the phone path.
    LifeOSButton(
        title = text(StringKeys.telegramConnectByPhone),
        testId = "telegram-connect-phone",
        kind = ButtonKind.Secondary,
        fullWidth = true,
        onClick = { actions.run { back(); choosePhone() } },
    )
    CancelLogin(busy = false, actions = actions)
}

/** Renders the login URL as a QR code. */
@Composable
private fun QrCodeView(url: String) {
    // Recomputed only when the URL changes.
    val matrix = remember(url) { QrMatrix.of(url) } ?: return
    QrCode(
        modules = matrix,
        label = text(StringKeys.telegramLoginQrLabel),
        modifier = Modifier.testTag("telegram-login-qr-code"),
    )
}
