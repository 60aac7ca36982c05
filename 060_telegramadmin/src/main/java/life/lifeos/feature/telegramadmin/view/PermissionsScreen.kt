/*
 * Shows an editable form of a chat's default rights, held as a local draft, and saves it through
 * the group's rights object, going back only when the save succeeds.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.logic.RightsDraft
import life.lifeos.feature.telegramadmin.model.GroupModel

@Composable
fun PermissionsScreen(model: GroupModel, profile: TelegramChatProfile) {
    // When the group has no rights object, the screen draws nothing.
    val rights = model.rights ?: return
    val nav = LocalAppServices.current.navigator
    // The remember call has no key, so edits survive recomposition, but the draft is not rebuilt
    // if profile changes.
    var draft by remember { mutableStateOf(RightsDraft.of(null, profile)) }
    val busy by rights.busy.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Saving runs in the composition's coroutine scope. A false result or a null navigator leaves
    // the screen open.
    RightsFrame({}) {
        RightsForm(draft,
            RightsLook(header = text(StringKeys.telegramRightsDefaultHeader), withTerm = false, busy = busy),
            { draft = it },
            { scope.launch { if (rights.save(draft.rights)) nav?.back() } })
    }
}
