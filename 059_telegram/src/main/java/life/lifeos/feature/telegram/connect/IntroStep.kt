/*
 * Renders the intro step of the Telegram connect flow: a centered icon, title and lead text, a
 * fixed three-item feature list, an error line and a pair of buttons that pick the login method.
 * The composables read only stage, failure and byQr from ConnectState, and they route button
 * clicks to ConnectActions. Whether the QR or the phone button comes first depends on the window
 * width class until a login starts, and after that on the method the user chose.
 */
package life.lifeos.feature.telegram.connect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.FeatureListItem
import life.lifeos.core.designsystem.FeatureList
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun IntroStep(state: ConnectState, actions: ConnectActions) {
    // Only this header block uses the introGap spacing; the feature list, status and buttons are
    // emitted straight into the caller's layout, so the caller's arrangement spaces them.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(StepFrame.introGap),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        LifeOSIcon(IconName.TELEGRAM_OUTLINE, size = Metrics.iconSizeLg, tint = Palette.inkSecondary)
        LifeOSText(
            text(StringKeys.telegramConnectTitle),
            TextStyle.TitleL,
            color = Palette.ink,
            textAlign = TextAlign.Center,
        )
        LifeOSText(
            text(StringKeys.telegramConnectLead),
            TextStyle.BodyS,
            color = Palette.inkSecondary,
            textAlign = TextAlign.Center,
        )
    }

    FeatureList(
        listOf(
            FeatureListItem(
                text(StringKeys.nativeTelegramConnectTermChats),
                IconName.MESSAGES_SQUARE,
            ),
            FeatureListItem(
                text(StringKeys.nativeTelegramConnectTermSecurity),
                IconName.SHIELD_CHECK,
            ),
            FeatureListItem(
                text(StringKeys.nativeTelegramConnectTermAgents),
                IconName.USER_BOT,
            ),
        ),
    )

    // The error appears only in the Intro stage, so a failure still held in state stays hidden
    // while Starting.
    if (state.stage == ConnectStage.Intro) {
        state.failure?.let { InlineStatus(it, tone = InlineStatusTone.Error) }
    }

    IntroButtons(state, actions)
}

/**
 * The "how would you like to connect?" choice, shown as a two-button action group.
 * On regular-width windows QR is the primary action with phone number as the
 * secondary one; otherwise phone number is primary. While the login is starting,
 * the chosen method stays primary and shows the loading state, and Cancel takes
 * the secondary slot.
 */
@Composable
private fun IntroButtons(state: ConnectState, actions: ConnectActions) {
    val starting = state.stage == ConnectStage.Starting
    // During Starting the order follows state.byQr instead of the width class. For example, if
    // phone was chosen on a regular window, phone stays primary and keeps the spinner, although
    // width alone would put QR first.
    val qrFirst = if (starting) state.byQr else LocalWindowWidthClass.current.isRegular
    // Phone calls choosePhone on actions.model directly, while QR and Cancel go through startQr
    // and back inside actions.run.
    val phone = IntroChoice(text(StringKeys.telegramConnectByPhone), "telegram-connect-phone", actions.model::choosePhone)
    val qr = IntroChoice(text(StringKeys.telegramConnectByQr), "telegram-connect-qr") { actions.run { startQr() } }
    val primary = if (qrFirst) qr else phone
    // During Starting, Cancel replaces the method that was not chosen, so the other method is not
    // offered.
    val secondary = when {
        starting -> IntroChoice(text(StringKeys.commonCancel), "telegram-login-cancel") { actions.run { back() } }
        qrFirst -> phone
        else -> qr
    }
    StepButtons {
        LifeOSButton(
            title = primary.title,
            testId = primary.testId,
            onClick = primary.onClick,
            kind = ButtonKind.Primary,
            busy = starting,
        )
        LifeOSButton(
            title = secondary.title,
            testId = secondary.testId,
            onClick = secondary.onClick,
            kind = ButtonKind.Secondary,
        )
    }
}

