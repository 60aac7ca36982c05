/*
 * Draws a website artifact as a Compose card whose visible parts depend on the placement and span
 * read from composition locals. ArtifactSiteCard gathers cover, view, controls and facts state
 * from remember helpers. It then composes the link card, the member file list, the published URL,
 * a refusal line, the action chips and the question dialog. rememberSiteCover keeps the cover
 * state per artifact id and rebuilds it in an effect that restarts when readiness, appearance or
 * the member list changes. SiteCoverView turns that state into an image, a neutral plate, a
 * failure label or a skeleton.
 */
package life.lifeos.core.artifacts

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.contracts.RoomArtifactKind
import life.lifeos.core.designsystem.Hairline
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.SuggestionRow
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.webisland.HtmlAppearance
import life.lifeos.core.webisland.rememberHTMLSnapshotter

/** Card for a website artifact. Decks placed standalone open in the deck card
 *  instead; otherwise a link card with the site's cover, the member files,
 *  the publishing state and the site's actions. */
@Composable
fun ArtifactSiteCard(context: ArtifactCardContext, sites: SitePublishing) {
    val l = LocalLocalizer.current
    // Only a deck in the Standalone placement goes to the deck card; a deck in any other placement
    // still gets this site card.
    if (context.artifact.kind == RoomArtifactKind.Deck &&
        LocalSiteCardPlacement.current == SiteCardPlacement.Standalone) {
        ArtifactDeckCard(context)
        return
    }
    val presenter = context.services.presenter
    val cover = rememberSiteCover(context)
    val view = rememberSiteView(context.origin, sites)
    val controls = rememberSiteControls(context.origin, sites, presenter)
    val placement = LocalSiteCardPlacement.current
    val facts = rememberArtifactFacts(context.origin)
    // The built cover's title wins over the caption title, so the title can change once a cover
    // arrives.
    val title = cover.cover?.title ?: ArtifactCaption.title(context.artifact, l)
    // The subtitle is built inside out: the deck or file caption goes through view.line, then
    // ArtifactCaption.revision. The third part is the open label with the title filled in as name.
    val text = LinkCardText(
        title,
        ArtifactCaption.revision(
            view.line(
                if (context.artifact.kind == RoomArtifactKind.Deck) ArtifactCaption.deck(context.artifact, facts, l)
                else ArtifactCaption.file(context.artifact, l),
                l
            ),
            context.artifact,
            l
        ),
        l.text(StringKeys.conversationArtifactsSiteOpenLabel, mapOf("name" to title))
    )

    // The Feed span is checked before placement, so a Standalone card shown in the feed still
    // takes bubbleMaxWidthAssistant.
    val maxWidth = when {
        LocalArtifactSpan.current == ArtifactSpan.Feed -> Metrics.bubbleMaxWidthAssistant
        placement == SiteCardPlacement.Standalone -> Metrics.linkCardWidth
        else -> siteCardWidth
    }
    Column(
        modifier = Modifier.widthIn(max = maxWidth),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start
    ) {
        // The Controls placement leaves out the link card and keeps only the state and action
        // parts below.
        if (placement != SiteCardPlacement.Controls) {
            LinkCard(
                LinkCardSpec(text, "artifact-site-open",
                    onOpen = { presenter.open(context.origin, context.members) },
                    cover = { SiteCoverView(cover) }),
                Modifier.fillMaxWidth()
            )
        }
        // Only a Standalone card with at least one member gets the file list.
        if (placement == SiteCardPlacement.Standalone && context.members.isNotEmpty()) {
            SiteFiles(context)
        }
        // A Preview card shows the link card alone, with no URL row, refusal, chips or dialog.
        if (placement != SiteCardPlacement.Preview) {
            (view.phase as? SitePhase.Published)?.let { SiteUrlRow(it.link, title) }
            view.refusal(l)?.let { message ->
                StatusLine(message, modifier = Modifier.testTag("site-refusal"), tone = StatusLineTone.Error)
            }
            SiteCardButtons(view, controls, presenter)
        }
    }
    // The dialog sits outside the Column but follows the same Preview rule as the chips that drive
    // it.
    if (placement != SiteCardPlacement.Preview) SiteQuestionDialog(controls, title)
}

/** Remembers the site's cover: a cached one paints at once, a fresh one is
 *  built once the members are resolved. Archive bundles get a neutral plate
 *  instead; a missing snapshot window or a failed build marks it failed. */
@Composable
fun rememberSiteCover(context: ArtifactCardContext): SiteCoverState {
    // This can be null; the effect checks for that before any build.
    val snapshotter = rememberHTMLSnapshotter(context.services.logger)
    val artifact = context.artifact
    val appearance = HtmlAppearance.current
    // A cached cover paints on first composition, before the effect runs.
    var cover by remember(artifact.id) {
        mutableStateOf(context.services.covers.cached(artifact, context.members, appearance))
    }
    // Keyed on the artifact id like cover, so a different artifact starts out not failed.
    var failed by remember(artifact.id) { mutableStateOf(false) }
    val bundleReserved = SiteArchive.matches(artifact)
    // An artifact that carries its own document counts as ready before its members resolve.
    val ready = context.membersResolved || artifact.document != null
    // The effect restarts whenever the id, readiness, appearance tag or ordered member ids change.
    // For example, a third member arriving turns [id, "true", tag, m1, m2] into [..., m3] and
    // triggers a rebuild.
    val trigger = listOf(artifact.id, ready.toString(), appearance.tag) +
        context.members.map { it.id }
    LaunchedEffect(trigger) {
        // The cache is checked again on each restart, even when not ready. An appearance switch
        // with a cached cover for the new tag therefore swaps the image at once.
        context.services.covers.cached(artifact, context.members, appearance)?.let { cover = it }
        if (!ready) return@LaunchedEffect
        // Archive bundles are never snapshotted; without a cover, neutral becomes true and the
        // plate shows.
        if (bundleReserved) {
            context.services.logger.info("site_cover_archive", mapOf("artifact" to artifact.id))
            return@LaunchedEffect
        }
        // With no snapshot window the build can't run. The card shows the failure label unless a
        // cached cover is already set.
        if (snapshotter == null) {
            context.services.logger.warning(
                "site_cover_window_missing", mapOf("artifact" to artifact.id)
            )
            failed = true
            return@LaunchedEffect
        }
        // The flag is cleared before the build, so a card without a cover shows the skeleton while
        // it waits, not the earlier failure.
        failed = false
        try {
            cover = context.services.covers.cover(
                context.origin, context.members, appearance, snapshotter
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            context.services.logger.warning(
                "site_cover_failed",
                mapOf("artifact" to artifact.id, "reason" to ApiError.wrap(error).logReason)
            )
            failed = true
        }
    }
    // A cached or built cover suppresses the neutral plate even for an archive.
    return SiteCoverState(
        cover = cover,
        failed = failed,
        neutral = bundleReserved && cover == null
    )
}

/**
 * Draws the state in priority order: image, then neutral plate, then failure label, then skeleton.
 * A failed build with an earlier cover still shows that image.
 */
@Composable
fun SiteCoverView(state: SiteCoverState) {
    state.cover?.let { built ->
        Image(
            bitmap = built.image, contentDescription = null,
            modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
            alignment = Alignment.TopCenter
        )
    } ?: when {
        state.neutral -> Box(
            Modifier
                .fillMaxSize()
                .background(Palette.surfaceMuted)
                .testTag("site-cover-neutral"),
            contentAlignment = Alignment.Center
        ) { LifeOSIcon(IconName.SITE, tint = Palette.inkMuted) }
        state.failed -> Box(
            Modifier
                .fillMaxSize()
                .background(Palette.surfaceMuted),
            contentAlignment = Alignment.Center
        ) {
            LifeOSText(text(StringKeys.nativeArtifactsPreviewUnavailableRenderFailed), TextStyle.Label, color = Palette.inkMuted)
        }
        else -> ArtifactSkeleton(label = text(StringKeys.nativeArtifactsPreviewPending))
    }
}

/** The site's action chips; standalone cards also report a hidden share when
 *  the site is published but the presenter can't share. */
@Composable
private fun SiteCardButtons(
    view: SiteView, controls: SiteControls, presenter: ArtifactPresenter
) {
    // Standalone cards get the full action set, gated on sharing; other placements get the answer
    // actions.
    val standalone = LocalSiteCardPlacement.current == SiteCardPlacement.Standalone
    val actions = if (standalone) view.actions(canShare = presenter.canShare)
        else view.answerActions()
    // The report runs on every composition, before the empty check, so it still happens when there
    // are no chips to show.
    if (standalone) ReportHiddenShare(
        view.phase is SitePhase.Published && !presenter.canShare, presenter)
    if (actions.items.isEmpty()) return
    SuggestionRow(actions.items.map { action ->
        SuggestionItem(text(action.titleKey), action.testId, action.chipIcon) {
            // Each chip hands its action and the current view to the controls.
            controls.perform(action, view)
        }
    }, busy = actions.busy?.testId)
}

/** Collapsible list of the site's member files; each row opens its file. */
@Composable
private fun SiteFiles(context: ArtifactCardContext) {
    // The list starts collapsed. Its state survives saved-state restore and resets when the card
    // shows a different artifact.
    var showsFiles by rememberSaveable(context.artifact.id) { mutableStateOf(false) }
    val label = text(StringKeys.conversationArtifactsSiteFilesLabel)
    Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
        Hairline()
        Row(
            Modifier.fillMaxWidth().heightIn(min = Metrics.touchTarget)
                .clickable(role = Role.Button, onClickLabel = label) { showsFiles = !showsFiles }
                .padding(horizontal = Spacing.step3)
                .testTag("artifact-site-files"),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalAlignment = Alignment.CenterVertically
        ) {
            LifeOSText(text(StringKeys.conversationArtifactsSiteFiles, mapOf("count" to context.members.size)),
                TextStyle.Label, modifier = Modifier.weight(1f),
                color = Palette.inkSecondary)
            LifeOSIcon(if (showsFiles) IconName.CHEVRON_DOWN else IconName.CHEVRON_RIGHT,
                tint = Palette.inkSecondary)
        }
        // Member rows are composed only while the list is expanded.
        AnimatedVisibility(showsFiles) {
            Column {
                for (member in context.members) {
                    SiteFileRow(member, context)
                }
            }
        }
    }
}

@Composable
private fun SiteFileRow(member: RoomArtifact, context: ArtifactCardContext) {
    val l = LocalLocalizer.current
    Row(
        Modifier.fillMaxWidth().heightIn(min = Metrics.touchTarget)
            .clickable(role = Role.Button) { context.services.presenter.openMember(member, context.roomId) }
            .padding(horizontal = Spacing.step3).testTag("artifact-site-file"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically
    ) {
        LifeOSIcon(ArtifactFileKind.of(member.name, member.mime).icon,
            tint = Palette.inkSecondary)
        LifeOSText(member.name, TextStyle.BodyL,
            modifier = Modifier.weight(1f), color = Palette.ink, maxLines = 1,
            overflow = TextOverflow.MiddleEllipsis)
        LifeOSText(ArtifactCaption.file(member, l), TextStyle.Label, color = Palette.inkMuted, maxLines = 1)
    }
}
