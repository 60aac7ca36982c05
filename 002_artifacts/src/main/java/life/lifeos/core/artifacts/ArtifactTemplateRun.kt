package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable
import life.lifeos.core.contracts.UiActionCustom
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Runs one fired template action on a node, given the node's current state.
 */
@Stable
interface ArtifactTemplateRun {
  /** The running action's title while it runs, else null. */
  val busy: String?

  fun run(node: String, action: UiActionCustom, state: Map<String, UiValue>)
}

/**
 * Wrap [host] for one template instance: presses go through [run] when present, and the tree
 * draws with [trusted] when its renderer trusts any template fields.
 *
 * With neither, [host] comes back unchanged. The wrapper is `remember`ed on the host, the run,
 * and the trusted renderer and context.
 */
@Composable
public fun rememberTemplateHost(
    host: UiTreeHost,
    run: ArtifactTemplateRun?,
    trusted: TemplateTrusted?,
): UiTreeHost {
    // A renderer that trusts no template fields is dropped here, so it alone never forces a
    // wrapper and never enters the remember keys.
    val fields = trusted?.takeIf { it.renderer.templateTrusted.isNotEmpty() }
    val renderer = fields?.renderer
    val context = fields?.context
    return remember(host, run, renderer, context) {
        when {
            run == null && fields == null -> host
            else -> {
                // Without a run, presses go straight to the host's own handler.
                val press: UiTreePress =
                    run?.let { TemplatePress(host.press, it) } ?: host.press
                TemplateTreeHost(host, press, fields)
            }
        }
    }
}
