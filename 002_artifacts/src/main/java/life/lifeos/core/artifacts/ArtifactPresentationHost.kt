package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalToastCenter
import life.lifeos.core.designsystem.ToastCenter

/** Presents each item the [presenter] emits and shows its notices. */
@Composable
fun ArtifactPresentationHost(presenter: ArtifactPresenter) {
    val emission = presenter.item.collectAsStateWithLifecycle()
    val system = rememberArtifactSystem(presenter)
    // Keyed on the emitted item, so the effect restarts for each new item, and a null item
    // presents nothing.
    LaunchedEffect(emission.value) {
        val item = emission.value ?: return@LaunchedEffect
        // Dismiss the pending item before presenting it.
        presenter.dismissItem()
        system.present(item)
    }
    ArtifactNotices(presenter)
}

@Composable
private fun ArtifactNotices(presenter: ArtifactPresenter) {
    val emission = presenter.notice.collectAsStateWithLifecycle()
    // May be null: the notice is then logged by the branch below instead of shown.
    val toasts = LocalToastCenter.current
    val localizer = LocalLocalizer.current
    LaunchedEffect(emission.value) {
        val notice = emission.value ?: return@LaunchedEffect
        if (toasts != null) {
            toasts.show(
                ArtifactNoticeText.of(notice, localizer),
                ToastCenter.Kind.outcome(notice is ArtifactNotice.Refused || notice is ArtifactNotice.Failed),
            )
        } else {
            presenter.logger.warning("artifact_notice_unshown", mapOf("notice" to notice.javaClass.simpleName))
        }
        // Clearing resets the state, so an equal notice emitted later still counts as a change and
        // is reported again.
        presenter.clearNotice()
    }
}
