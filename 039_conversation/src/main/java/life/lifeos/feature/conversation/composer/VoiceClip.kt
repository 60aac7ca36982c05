/*
 * Renders a voice draft in the composer, combining a per-draft player, its collected waveform and
 * upload remove and retry actions keyed by draft id.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.featurekit.composer.DraftPlayer
import life.lifeos.core.featurekit.composer.VoiceDraftBar

/**
 * In-composer voice clip bar: the shared [VoiceDraftBar] with remove/retry actions for the draft.
 */
@Composable
internal fun VoiceClip(draft: AttachmentDraft, composer: ComposerModel) {
    // Keyed on draft.id, so recompositions reuse the player and its wiring, and only a different
    // draft builds a new one.
    val player = remember(draft.id) {
        DraftPlayer(composer.services.logger, composer.context.scope).also {
            it.onPlay = composer.services::pausePlayback
            it.guard = composer.services.playbackGuard
        }
    }
    // Waveforms keyed by draft id.
    val waves by composer.voiceWaves.byDraft.collectAsStateWithLifecycle()
    // The waveform lookup is null while none is stored under this id, and the action lambdas are
    // rebuilt only when composer or draft changes.
    VoiceDraftBar(
        draft = draft.tile.withWave(waves[draft.id]),
        player = player,
        onDiscard = remember(composer, draft) { { composer.uploads.remove(draft.id) } },
        onRetry = remember(composer, draft) { { composer.uploads.retry(draft.id) } },
    )
}
