/*
 * Wraps Material3 PullToRefreshBox with its own refreshing flag. A pull launches the suspend
 * onRefresh in a scope tied to this composable and clears the flag when the call ends.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/**
 * A box whose content can be pulled down to refresh: the pull runs [onRefresh] and the
 * indicator stays until it returns.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RefreshableBox(
    onRefresh: suspend () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // The scope belongs to this composition, so leaving it cancels a running refresh.
    val scope = rememberCoroutineScope()
    var refreshing by remember { mutableStateOf(false) }
    // The latest callback runs, without re-keying the pull state.
    val refresh by rememberUpdatedState(onRefresh)
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            scope.launch {
                refreshing = true
                // finally hides the indicator even when refresh throws or is cancelled.
                try { refresh() } finally { refreshing = false }
            }
        },
        modifier = modifier,
        content = content,
    )
}
