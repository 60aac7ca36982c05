/*
 * Builds the media administration page from two feed objects created once per environment, one
 * saveable selection and a shared row formatter. The selection drives three things that must
 * agree: which feed the launched effect shows, which feed the page refresh reloads and which
 * section is composed below the tabs.
 */
package life.lifeos.feature.administration.media

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SegmentedControl
import life.lifeos.core.designsystem.TabItem
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.rememberAdministrationFormat

/**
 * Labels, hint, empty-state key and test id for the stalled feed; held at file level so every
 * composition passes the same instance.
 */
private val stalledTexts = MediaFeedTexts(
    title = StringKeys.administrationMediaStalledTitle,
    hint = StringKeys.administrationMediaStalledHint,
    empty = StringKeys.administrationMediaStalledEmpty,
    testId = "settings-media-stalled",
)

private val incidentTexts = MediaFeedTexts(
    title = StringKeys.administrationMediaIncidentsTitle,
    hint = StringKeys.administrationMediaIncidentsHint,
    empty = StringKeys.administrationMediaIncidentsEmpty,
    testId = "settings-media-incidents",
)

/**
 * Media administration page. Two feeds behind a segmented control: stalled media jobs and media provider incidents.
 * The selected feed is shown when the selection changes, and the page refresh reloads only the selected feed.
 */
@Composable
fun MediaAdministrationScreen(environment: AdministrationEnvironment) {
    // Keyed on the environment, so each feed keeps its loaded state across recompositions and is
    // only rebuilt when a different environment is passed in.
    val stalled = remember(environment) { MediaFeeds.stalled(environment) }
    val incidents = remember(environment) { MediaFeeds.incidents(environment) }
    // Saved across configuration changes and process restore; a fresh page starts on the stalled
    // feed.
    var selection by rememberSaveable { mutableStateOf(MediaFeedKind.Stalled) }
    val localizer = LocalLocalizer.current
    val format = rememberAdministrationFormat()
    val rows = MediaRowText(localizer, format)

    // Also runs on first composition, so the initially selected feed is shown without any tab tap;
    // switching tabs cancels and restarts the effect for the new feed.
    LaunchedEffect(selection) {
        when (selection) {
            MediaFeedKind.Stalled -> stalled.show()
            MediaFeedKind.Incidents -> incidents.show()
        }
    }

    // Reads the selection when invoked rather than when built, so a refresh after switching tabs
    // reloads the newly selected feed.
    val refresh: suspend () -> Unit = {
        when (selection) {
            MediaFeedKind.Stalled -> stalled.reload()
            MediaFeedKind.Incidents -> incidents.reload()
        }
    }

    AdministrationPage(
        spec = PageSpec(text(StringKeys.settingsTabMedia), onRefresh = refresh),
    ) {
        SegmentedControl(
            items = listOf(
                TabItem(MediaFeedKind.Stalled, text(StringKeys.administrationMediaStalledTitle), "stalled"),
                TabItem(MediaFeedKind.Incidents, text(StringKeys.administrationMediaIncidentsTitle), "incidents"),
            ),
            selection = selection,
            onSelect = { selection = it },
            testId = "settings-media-tabs",
        )
        // Only the selected section is composed; the other feed keeps its state in the remembered
        // object.
        when (selection) {
            MediaFeedKind.Stalled -> MediaFeedSection(stalled, stalledTexts, rows::stalled)
            MediaFeedKind.Incidents -> MediaFeedSection(incidents, incidentTexts, rows::incident)
        }
    }
}
