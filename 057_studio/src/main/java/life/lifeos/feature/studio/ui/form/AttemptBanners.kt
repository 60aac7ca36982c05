/*
 * Renders one info banner per pending media-creation attempt, showing its prompt. Each banner's
 * action resubmits the attempt unchanged through the form, and its dismiss discards the attempt
 * from the form.
 */
package life.lifeos.feature.studio.ui.form

import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.CreateMediaJob
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.studio.model.LaunchForm

/**
 * One banner per pending attempt, each offering Retry (identical resubmit)
 * and Discard.
 */
@Composable
internal fun AttemptBanners(attempts: List<CreateMediaJob>, form: LaunchForm, scope: CoroutineScope) {
    // Banners follow list order, and an empty list draws nothing. A null prompt becomes an empty
    // string in the message. Retry is launched in the caller's scope, so the click returns at
    // once, while discard runs directly inside the click.
    attempts.forEach { attempt ->
        Banner(
            text = text(StringKeys.studioFormRetryPending, mapOf("prompt" to (attempt.prompt ?: ""))),
            testId = "studio-attempt",
            tone = BannerTone.Info,
            action =
                BannerAction(
                    text(StringKeys.studioFormRetrySame),
                    "studio-attempt-retry",
                    IconName.REFRESH,
                    onClick = { scope.launch { form.retry(attempt) } },
                ),
            dismiss =
                BannerAction(
                    text(StringKeys.studioFormDiscard),
                    "studio-attempt-discard",
                    onClick = { form.discard(attempt) },
                ),
        )
    }
}
