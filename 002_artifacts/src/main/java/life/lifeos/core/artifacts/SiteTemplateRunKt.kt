@file:JvmName("SiteTemplateRunKt")

package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LocalLocalizer

@Composable
fun rememberSiteTemplateRun(
    context: ArtifactCardContext,
    sites: SitePublishing,
): ArtifactTemplateRun {
    val t = LocalLocalizer.current
    val presenter = context.services.presenter
    val view = rememberSiteView(context.origin, sites)
    val controls = rememberSiteControls(context.origin, sites, presenter)
    val byRoom by sites.rooms.collectAsStateWithLifecycle()
    val load = byRoom[context.roomId]
    // Node of the last press that was not refused; it is reported as busy
    // while a question, a command or a pending phase is in progress.
    var pressed by remember(context.origin) { mutableStateOf<String?>(null) }
    // A publish press that is still waiting for the room's sites to load.
    var waiting by remember(context.origin) { mutableStateOf<SitePress?>(null) }

    SiteQuestionDialog(
        controls = controls,
        name = ArtifactCaption.title(context.artifact, t),
    )

    val asking = waiting != null || controls.question != null
    val busy = pressed.takeIf {
        asking || view.command?.running == true || view.phase is SitePhase.Pending
    }

    // A refused withdraw that was pressed here is reported once per refusal.
    val refused = (view.command as? SiteCommand.Refused)
        ?.takeIf { it.kind == SiteCommandKind.Withdraw && pressed != null }

    // Keyed on the refusal itself, so recomposing with the same refusal does not report it twice.
    LaunchedEffect(refused) {
        if (refused != null) presenter.report(ArtifactNotice.Failed(refused.error))
    }

    val answer = remember(context, sites, controls) { SiteTemplateAnswer(context, sites, controls) }
    // Once the sites have loaded, the waiting publish press gets its real step.
    LaunchedEffect(waiting, load) {
        val press = waiting ?: return@LaunchedEffect
        val settled = SiteTemplateSteps.publish(press.action, load)
        // While the sites are still loading, the press stays waiting, and the effect runs again
        // whenever load changes.
        if (settled != SiteTemplateStep.AwaitSites) {
            waiting = null
            answer.answer(press.action.name, settled)
        }
    }

    // Keyed on busy and load because the run holds both as plain values; a kept run would report
    // outdated ones.
    return remember(view, answer, busy, load) {
        SiteTemplateRun(view, load, busy) { node, action, next ->
            if (next != SiteTemplateStep.Refuse) pressed = node
            // The press is kept so its step can be worked out again once sites load; pressed keeps
            // this node busy meanwhile.
            if (next == SiteTemplateStep.AwaitSites) {
                waiting = SitePress(node, action)
            }
            // AwaitSites is answered too; the settled step is answered later by the effect above.
            answer.answer(action.name, next)
        }
    }
}
