/*
 * Draws the artifact viewer's site controls as Compose buttons. The link buttons and the bar's
 * Publish button read the same action list from the site's view and send each click to the site's
 * controls with that view. The link row always drops Publish, so Publish shows up only as the bar
 * button, and only when the site asks for it. The file buttons act on the site's files instead,
 * running save and share as coroutines.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactPresenter
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ReportHiddenShare
import life.lifeos.core.artifacts.SiteAction
import life.lifeos.core.artifacts.SitePhase
import life.lifeos.core.artifacts.SiteView
import life.lifeos.core.artifacts.saveToFiles
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * The site's actions as icon buttons, all except Publish.
 */
@Composable
internal fun SiteLinkButtons(
    site: SitePublication,
    presenter: ArtifactPresenter,
    name: String,
) {
    // The presenter's sharing ability is passed in, so the list can vary with it.
    val actions = site.view.actions(canShare = presenter.canShare)
    for (action in actions.items.filter { it != SiteAction.Publish }) {
        val label = text(action.labelKey, mapOf("name" to name))
        // The action's conversation test id, moved under the viewer prefix.
        val testId = "viewer-${action.testId.removePrefix("conversation-")}"
        // The click lambda is remembered per site and action, so it is rebuilt when either
        // changes. busy is true only for the action that actions.busy names.
        IconButton(
            icon = action.icon,
            label = label,
            testId = testId,
            onClick = remember(site, action) { { site.controls.perform(action, site.view) } },
            busy = action == actions.busy,
        )
    }
}

/**
 * Publish as a primary button in the bar, when the site asks for it and offers it.
 */
@Composable
internal fun SitePublishBarButton(site: SitePublication) {
    // Sharing ability is passed as false here, since only whether Publish is present and whether
    // it is busy are read.
    val actions = site.view.actions(canShare = false)
    // This returns before the spacer, so nothing, not even the gap, is drawn when Publish is
    // hidden.
    if (!site.publishInBar || SiteAction.Publish !in actions.items) return
    Spacer(modifier = Modifier.width(Spacing.step4))
    LifeOSButton(
        title = text(StringKeys.conversationSafeHtmlPublish),
        testId = "safe-html-dialog-publish",
        onClick = remember(site) { { site.controls.perform(SiteAction.Publish, site.view) } },
        kind = ButtonKind.Primary,
        size = ButtonSize.Compact,
        busy = actions.busy == SiteAction.Publish,
    )
}

/**
 * Download and Share, when we can honor them.
 */
@Composable
internal fun SiteFileButtons(site: SiteFiles, view: SiteView, services: ArtifactServices) {
    val presenter = services.presenter
    val origin = site.origin
    // This scope is tied to the composition, so a save or share still running is cancelled when
    // these buttons leave it.
    val scope = rememberCoroutineScope()
    val arguments = mapOf("name" to origin.artifact.name)
    // The flag is true exactly when the Share button below will be left out for lack of sharing
    // support.
    ReportHiddenShare(!presenter.canShare, presenter)
    // Download is shown whatever the sharing ability or publish phase.
    IconButton(
        icon = IconName.DOWNLOAD,
        label = text(StringKeys.conversationArtifactsCardDownloadLabel, arguments),
        testId = "viewer-download",
        onClick = remember(scope, presenter, site, origin) {
            { scope.launch { presenter.saveToFiles(site.files, origin.roomId) } }
        },
    )

    // Share is left out when sharing is unavailable or the site is already published.
    if (!presenter.canShare || view.phase is SitePhase.Published) return
    // Share mirrors Download but hands the files to presenter.share.
    IconButton(
        icon = IconName.SHARE,
        label = text(StringKeys.conversationArtifactsCardShareLabel, arguments),
        testId = "viewer-share",
        onClick = remember(scope, presenter, site, origin) {
            { scope.launch { presenter.share(site.files, origin.roomId) } }
        },
    )
}
