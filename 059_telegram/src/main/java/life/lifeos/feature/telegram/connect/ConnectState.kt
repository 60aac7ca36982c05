package life.lifeos.feature.telegram.connect

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.contracts.TelegramLogin

/**
 * What the sheet shows: the current [stage] plus the pieces each stage draws from.
 *
 * [login] is whatever the gateway returned last. [byQr] tracks whether the
 * person started on the QR path.
 */
@StabilityInferred(parameters = 1)
data class ConnectState(
    val stage: ConnectStage = ConnectStage.Intro,
    val login: TelegramLogin? = null,
    val phone: String = "",
    val busy: Boolean = false,
    val failure: String? = null,
    /** Whether a retry can help. */
    val mayRetry: Boolean = false,
    /** Seconds until the gateway accepts a request again. */
    val wait: Int? = null,
    val byQr: Boolean = false,
)
