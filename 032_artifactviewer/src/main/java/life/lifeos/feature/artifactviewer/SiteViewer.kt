/*
 * Shows a site artifact full screen, either as its native document or as an HTML frame with
 * device-width previews and publish controls. SiteViewer holds two pieces of UI state: whether the
 * HTML view is on, and which preview device was picked. rememberSitePage only fetches the frame
 * site through siteFiles once the HTML view is on. The fetch writes the site or a failure message
 * into a shared SitePage. SiteBody reads that SitePage to choose between a retry, the frame and a
 * loading skeleton, and its frame host callbacks and retry buttons write back into the same
 * SitePage, which reruns the fetch.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.SiteArchive
import life.lifeos.core.artifacts.SiteGroups
import life.lifeos.core.artifacts.SitePhase
import life.lifeos.core.artifacts.SiteQuestionDialog
import life.lifeos.core.artifacts.SiteView
import life.lifeos.core.artifacts.offersPptx
import life.lifeos.core.artifacts.rememberSiteControls
import life.lifeos.core.artifacts.rememberSiteView
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.PageSkeleton
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.pointerSink
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.webisland.HtmlAppearance
import life.lifeos.core.webisland.HtmlFrameHost
import life.lifeos.core.webisland.HtmlFrameSite
import life.lifeos.core.webisland.HtmlFrameView

/** Full-screen viewer for a site artifact, showing either its document or its HTML frame. */
@Composable
fun SiteViewer(
    origin: ArtifactViewing,
    members: List<RoomArtifact>,
    services: AppServices,
) {
    val artifacts = services.artifacts.services
    val presenter = artifacts.presenter
    // The cover comes from the covers cache for the current HTML appearance, so the title falls
    // back to the artifact name whenever no cover is cached.
    val cover = artifacts.covers.cached(origin.artifact, members, HtmlAppearance.current)
    val title = cover?.title ?: origin.artifact.name
    val view = rememberSiteView(origin, services.sites)
    val controls = rememberSiteControls(origin, services.sites, presenter)
    // Starts on the HTML view when the artifact has no document to show natively.
    var asHtml by remember(origin.id) { mutableStateOf(origin.artifact.document == null) }
    // The page is kept per artifact id, and passing asHtml as shown means nothing is downloaded
    // while the native document is on screen.
    val page = rememberSitePage(origin, members, artifacts, shown = asHtml)
    val regular = LocalWindowWidthClass.current.isRegular
    // A SitePublication is built on every composition but kept only for site documents; for any
    // other artifact it is null, which hides the link, publish and refusal UI below.
    val publication = SitePublication(view, controls, regular).takeIf {
        SiteGroups.isSiteDocument(origin.artifact)
    }
    // Saved per artifact; null falls back to the width-based default device.
    var chosen by rememberSaveable(origin.id) { mutableStateOf<SiteDevice?>(null) }
    // For example, with nothing saved, a regular-width window gets SiteDevice.initial(true); once
    // the user picks a device, that choice wins until the artifact id changes.
    val device = chosen ?: SiteDevice.initial(regular)

    // Takes every press, so one that no control inside takes doesn't reach the app beneath.
    Column(
        modifier = Modifier.fillMaxSize().background(Palette.canvas).pointerSink()
            .statusBarsPadding().navigationBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar(
            title = title,
            subtitle = if (asHtml && page.loading) {
                text(StringKeys.conversationArtifactsCardDownloading)
            } else {
                siteCaption(origin.artifact, view)
            },
            navigation = {
                IconButton(
                    IconName.BACK,
                    text(StringKeys.commonBack),
                    "viewer-back",
                    presenter::closeFullScreen,
                )
            },
            busy = asHtml && page.loading,
            actions = {
                publication?.let { SiteLinkButtons(it, presenter, origin.artifact.name) }
                if (origin.offersPptx()) PptxBarButton(origin, artifacts)
                SiteFileButtons(SiteFiles(origin, members), view, artifacts)
                publication?.let { SitePublishBarButton(it) }
            },
        )
        // A refusal reason from the publication's view is shown as an error line under the bar;
        // there is none for non-site documents or when the view gives no reason.
        publication?.view?.refusal(LocalLocalizer.current)?.let { reason ->
            StatusLine(
                reason,
                Modifier.padding(horizontal = Spacing.step4).testTag("viewer-site-refusal"),
                StatusLineTone.Error,
            )
        }
        // The sheet is derived from the chosen device and the width class, and its pageWidth
        // becomes the frame's layout width.
        val sheet = SiteSheet.of(device, regular)
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The document viewer's callback switches to HTML, which changes the shown key in
            // rememberSitePage and starts the fetch.
            if (!asHtml) DocumentViewer(origin, artifacts) { asHtml = true }
            else SiteCanvas(
                sheet = sheet,
                switch = {
                    SiteViewSwitch(device, onSelect = { chosen = it }) {
                        publication?.let { SitePublishCircle(it) }
                    }
                },
            ) {
                SiteBody(page, artifacts.logger, sheet.pageWidth)
            }
        }
    }
    // The dialog sits outside the Column, so it is not laid out inside the padded page.
    SiteQuestionDialog(controls, title)
}

/** Subtitle under the title: kind and publish status for a site document, otherwise the file caption. */
@Composable
private fun siteCaption(artifact: RoomArtifact, view: SiteView): String {
    val localizer = LocalLocalizer.current
    val phase = view.phase
    // The file caption is used for non-site documents, and also while the site phase is Loading or
    // Unreadable, since the publish status is not known yet; otherwise the kind is paired with a
    // published or unpublished status, chosen by whether the phase is Published.
    return if (!SiteGroups.isSiteDocument(artifact) || phase == SitePhase.Loading || phase is SitePhase.Unreadable) {
        ArtifactCaption.file(artifact, localizer)
    } else {
        ArtifactCaption.pair(
            localizer.text(ArtifactCaption.kindKey(artifact)),
            localizer.text(if (phase is SitePhase.Published) {
                StringKeys.conversationArtifactsSitePublishedStatus
            } else {
                StringKeys.conversationArtifactsSiteUnpublishedStatus
            }),
            localizer,
        )
    }
}

/**
 * Keeps one SitePage per artifact id and fills it from a keyed effect that reruns whenever the id,
 * the retry counter or the shown flag changes.
 */
@Composable
private fun rememberSitePage(
    origin: ArtifactViewing,
    members: List<RoomArtifact>,
    services: ArtifactServices,
    shown: Boolean,
): SitePage {
    val page = remember(origin.id) { SitePage() }
    // Incrementing page.attempt from SiteBody's retry restarts this effect; a change of key
    // cancels a fetch that is still running.
    LaunchedEffect(origin.id, page.attempt, shown) {
        // Nothing is fetched until the HTML view is shown.
        if (!shown) return@LaunchedEffect
        // Failure is cleared before fetching, so SiteBody shows the loading skeleton, or a site
        // loaded earlier, instead of the old error.
        page.failure = null
        try {
            page.site = siteFiles(origin, members, services)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            services.logger.warning(
                "site_bundle_failed",
                mapOf("artifact" to origin.id, "reason" to error.viewerReason()),
            )
            // Only this message is kept for the UI; the log carries a separate reason string and
            // the artifact id.
            page.failure = error.viewerMessage()
        }
    }
    return page
}

/**
 * Renders the SitePage state, giving the frame host callbacks that mark the page as too large or
 * as not shown.
 */
@Composable
private fun SiteBody(page: SitePage, logger: Logger, pageWidth: Dp) {
    val site = page.site
    val failure = page.failure
    // The host is remembered per page and logger; its first callback turns an oversized site into
    // the too-large failure, and its second flags the frame as unshown.
    val frame = remember(page, logger) {
        HtmlFrameHost(
            logger,
            { page.failure = StringKeys.conversationArtifactsViewerFailedTooLarge },
            { page.unshown = true },
        )
    }
    when {
        // Order matters: a failure wins over everything, then an unshown frame, then a loaded
        // site; with none of these the skeleton shows.
        failure != null ->
            RetryState(failure) { page.attempt++ }
        // The frame could not be shown; offer a retry instead of waiting on it.
        site != null && page.unshown ->
            RetryState(StringKeys.conversationArtifactsViewerFailedUnavailable) {
                // This retry only clears the flag, which shows the same loaded site again without
                // refetching it.
                page.unshown = false
            }
        site != null ->
            HtmlFrameView(
                site = site,
                host = frame,
                modifier = Modifier.fillMaxSize().testTag("viewer-html-frame"),
                layoutWidth = pageWidth,
            )
        else -> SiteLoading()
    }
}

/** Loads the site from its archive when it is one, otherwise from the covers' offline bundle. */
private suspend fun siteFiles(
    origin: ArtifactViewing,
    members: List<RoomArtifact>,
    services: ArtifactServices,
): HtmlFrameSite {
    // Archive sites come straight from the archives service, keyed by room id; all other sites are
    // built from the covers bundle below.
    if (SiteArchive.matches(origin.artifact)) {
        return services.archives.site(origin.roomId, origin.artifact)
    }
    val bundle = services.covers.bundle(origin, members)
    // Builds the frame site off the main thread.
    return withContext(Dispatchers.IO) { HtmlFrameSite.of(bundle) }
}

/**
 * Full-size loading skeleton with the downloading text, tagged so tests can find it.
 */
@Composable
internal fun SiteLoading() {
    PageSkeleton(
        text(StringKeys.conversationArtifactsCardDownloading),
        Modifier.fillMaxSize().testTag("viewer-site-loading"),
    )
}
