package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * This is null without a provider, and the baseline is then zero. Because it is static, providing
 * a new value recomposes everything beneath.
 */
val LocalChatListSearch: ProvidableCompositionLocal<ChatListSearchRequests?> = staticCompositionLocalOf { null }

/**
 * The request count at the moment these requests were first composed, so that only
 * requests made after that count as new.
 */
@Composable
fun ChatListSearchRequests?.rememberBaseline(): Int = remember(this) { this?.count ?: 0 }
