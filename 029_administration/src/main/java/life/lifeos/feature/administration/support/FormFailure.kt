package life.lifeos.feature.administration.support

import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey

/**
 * Why a form's submit failed — either a failure described by a string key or one the
 * service refused.
 */
sealed interface FormFailure {
    /** A failure worded by a [StringKey]. */
    data class Known(val key: StringKey) : FormFailure

    /** A failure the service reported. */
    data class Refused(val failure: ApiError) : FormFailure
}

/** Resolves a [FormFailure] to the text the screen shows under the form. */
@Composable
fun FormFailure.text(): String = when (this) {
    is FormFailure.Known -> key.text()
    is FormFailure.Refused -> {
        // Reading the composition local ties refused text to the localizer in scope, so it
        // recomposes when that changes.
        val localizer = LocalLocalizer.current
        localizer.message(failure)
    }
}
