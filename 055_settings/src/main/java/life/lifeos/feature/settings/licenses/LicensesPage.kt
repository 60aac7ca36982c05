/*
 * Renders the open-source licenses settings screen. LicensesPage lays out a header and a scrolling
 * form with an intro banner and a library card, then passes the notice list to NoticeCards, which
 * draws one card per section. A null list triggers the error banner, while an empty list shows
 * neither cards nor a banner. The only outward action is the openSource callback, fired from the
 * source row.
 */
package life.lifeos.feature.settings.licenses

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LinkRow
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.notices.NoticeSection
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsScreenFrame

/**
 * Open-source license page: the library attribution with a source link and a
 * replacement notice, followed by the notice texts, or an error banner when they
 * are unavailable.
 */
@Composable
fun LicensesPage(notices: List<NoticeSection>?, openSource: () -> Unit) {
    // One placeholder map feeds the intro, the library card title and the source subtitle, so all
    // three show the same version value.
    val bundle = mapOf("version" to "3.0.2")
    SettingsScreenFrame("settings-licenses") {
        ScreenHeader(text(StringKeys.nativeSettingsLicensesTitle))
        // Modifier.weight is only available inside a Row or Column scope, so this relies on
        // SettingsScreenFrame's content lambda providing one; the form then takes the height left
        // below the header.
        ScrollingForm(Modifier.weight(1f)) {
            Banner(
                text(StringKeys.nativeSettingsLicensesIntro, bundle),
                testId = "licenses-intro",
            )

            SectionCard(title = text(StringKeys.nativeSettingsLicensesLibrary, bundle)) {
                LinkRow(
                    title = text(StringKeys.nativeSettingsLicensesSourceTitle),
                    icon = IconName.EXTERNAL_LINK,
                    subtitle = text(
                        StringKeys.nativeSettingsLicensesSourceBody,
                        bundle + mapOf("repository" to "github.com/pytgcalls/ntgcalls"),
                    ),
                    testId = "licenses-source",
                    onClick = openSource,
                )
                ListRow(
                    title = text(StringKeys.nativeSettingsLicensesReplaceTitle),
                    sub = text(StringKeys.nativeSettingsLicensesReplaceBody),
                    leading = RowLeading.Icon(IconName.PLUG),
                    testId = "licenses-replace",
                    onClick = null,
                )
            }

            if (notices == null) {
                Banner(
                    text(StringKeys.nativeSettingsLicensesMissing),
                    tone = BannerTone.Error,
                    testId = "licenses-missing",
                )
            } else {
                NoticeCards(notices)
            }
        }
    }
}

/**
 * One card per notice section, listing its paragraphs; sections without a title
 * fall back to a generic heading.
 */
@Composable
fun NoticeCards(notices: List<NoticeSection>) {
    // Resolved once outside the loop and reused for every section whose title is null.
    val untitled = text(StringKeys.nativeSettingsLicensesTexts)
    notices.forEachIndexed { index, notice ->
        SectionCard(title = notice.title ?: untitled) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.step4, vertical = Spacing.step3)
                    .testTag("licenses-text-$index"),
                verticalArrangement = Arrangement.spacedBy(Spacing.step2),
            ) {
                // Each paragraph becomes its own caption spaced by step2; a section with no
                // paragraphs yields an empty padded column under its title.
                notice.paragraphs.forEach { paragraph ->
                    LifeOSText(paragraph, style = TextStyle.Caption, color = Palette.inkSecondary)
                }
            }
        }
    }
}
