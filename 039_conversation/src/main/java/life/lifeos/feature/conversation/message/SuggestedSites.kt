package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.artifacts.ArtifactNotice
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.SiteAction
import life.lifeos.core.artifacts.SiteGroups
import life.lifeos.core.artifacts.SitePhase
import life.lifeos.core.artifacts.SiteQuestionDialog
import life.lifeos.core.artifacts.rememberSiteControls
import life.lifeos.core.artifacts.rememberSiteView
import life.lifeos.core.contracts.ReplySuggestionActionKind
import life.lifeos.core.contracts.ReplySuggestionIntentAction
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.featurekit.LocalAppServices

private val SITE_KINDS = setOf(ReplySuggestionActionKind.PublishSite, ReplySuggestionActionKind.CopyLink)

/**
 * The ids of the site documents in [message] that the room has published. Empty unless the
 * message carries a site suggestion ("publish" or "copy link"); only then are the room's sites
 * loaded.
 */
@Composable
fun rememberPublishedSites(message: RoomMessage, roomId: String): Set<String> {
    val span = LocalAppServices.current.sites
    // Suggestions whose intent is not an action never count.
    val wanted = message.suggestions.orEmpty().any { (it.intent as? ReplySuggestionIntentAction)?.kind in SITE_KINDS }
    LaunchedEffect(wanted, roomId) {
        if (wanted) span.load(roomId)
    }
    // Collected before the early return so the same composable calls happen whether or not the
    // message wants sites.
    val rooms by span.rooms.collectAsStateWithLifecycle()
    if (!wanted) return emptySet()
    val load = rooms[roomId]
    return message.artifacts.orEmpty()
        .filter(SiteGroups::isSiteDocument)
        .filter { SitePhase.of(load, it) is SitePhase.Published }
        .map { it.id }
        .toSet()
}

/**
 * The "publish" suggestion for an artifact: once the site's phase is known, asks the site controls
 * to publish and calls [onDone] when their question has been answered. Unreadable or pending sites
 * skip the publish and call [onDone] right away. Shows the controls' question dialog.
 */
@Composable
fun SitePublishPrompt(origin: ArtifactViewing, onDone: () -> Unit) {
    val services = LocalAppServices.current
    val presenter = services.artifacts.services.presenter
    val site = rememberSiteView(origin, services.sites)
    val controls = rememberSiteControls(origin, services.sites, presenter)
    // Whether the publish has been requested for this origin.
    var asked by remember(origin) { mutableStateOf(false) }

    val phase = site.phase
    // Keyed on whether the phase is still loading, not on the phase itself, so the effect runs
    // once when loading ends instead of on every later phase change.
    LaunchedEffect(phase is SitePhase.Loading) {
        if (phase is SitePhase.Loading) return@LaunchedEffect
        when {
            // Reported, then finished without publishing.
            phase is SitePhase.Unreadable -> {
                presenter.report(ArtifactNotice.Failed(phase.error))
                onDone()
            }
            phase is SitePhase.Pending -> onDone()
            else -> {
                controls.perform(SiteAction.Publish, site)
                // Set only after perform, so the effect below cannot see a null question before
                // the publish has been requested.
                asked = true
            }
        }
    }
    // Runs onDone once the controls' question has been answered and cleared, or right away if the
    // publish opened no question.
    LaunchedEffect(asked, controls.question) {
        if (asked && controls.question == null) onDone()
    }
    SiteQuestionDialog(controls, ArtifactCaption.title(origin.artifact, LocalLocalizer.current))
}
