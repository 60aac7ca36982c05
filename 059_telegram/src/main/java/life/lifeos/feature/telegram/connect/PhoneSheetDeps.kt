package life.lifeos.feature.telegram.connect

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.sync.Sleeper

/** Live dependencies of the phone sheet. */
@StabilityInferred(parameters = 0)
class PhoneSheetDeps(
    val model: PhoneSheetModel,
    val sleeper: Sleeper,
    /** A scope that outlives the sheet. */
    val outlive: CoroutineScope,
    val onConnected: (SheetConnected) -> Unit,
)
