package life.lifeos.feature.settings.overview

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.LinkRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.device.rememberExternalBrowser
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.strings.LegalStrings

/**
 * The settings overview's legal links, terms and privacy, opened in the external browser,
 * with the app version row beneath them.
 */
@Composable
fun LegalSettingsSection(identity: ClientIdentity) {
    // Obtained during composition and captured by the open lambda, so a click can use it outside
    // composition.
    val browser = rememberExternalBrowser()
    LegalDocuments(
        open = { url -> browser.open(url) },
        footer = { AppVersionRow(identity) },
    )
}

/**
 * The legal document list as a function of the opener. [footer] is drawn beneath the links,
 * inside the same group.
 */
@Composable
fun LegalDocuments(open: (url: String) -> Unit, footer: @Composable () -> Unit = {}) {
    // Rows only call open, so any opener can be passed in.
    CardGroup(title = text(LegalStrings.settingsGroup)) {
        LinkRow(
            title = text(LegalStrings.settingsTerms),
            testId = "settings-overview-terms",
            onClick = { open("https://docs.example/terms/") },
            icon = IconName.FILE_TEXT,
        )
        LinkRow(
            title = text(LegalStrings.settingsPrivacy),
            testId = "settings-overview-privacy",
            onClick = { open("https://docs.example/privacy/") },
            icon = IconName.EYE,
        )
        // Called last and inside the group, so the footer sits beneath both links in their card;
        // the default footer draws nothing.
        footer()
    }
}
