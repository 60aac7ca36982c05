/*
 * Shows the step for adding people to a Telegram group or channel, driven by the model's `adding`
 * flow. It collects that flow's state and starts the flow once. When the state holds a result, it
 * shows the result step instead. Otherwise it shows a search field, chips for the people already
 * picked, the candidate list and a submit bar. Edits go to `adding` through `search`, `remove` and
 * `submit`.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.FlowLayout
import life.lifeos.core.designsystem.FormSubmitBar
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RemovableChip
import life.lifeos.core.designsystem.SearchBar
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.GroupModel

@Composable
internal fun AddMembersStep(
    model: GroupModel,
    access: TelegramGroupAccess,
    done: () -> Unit,
) {
    // With no `adding` flow on the model, nothing is drawn.
    val adding = model.adding ?: return
    val state by adding.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on `adding`, so `start` runs once per flow instance and runs again only if the model
    // swaps in a new one.
    LaunchedEffect(adding) { adding.start() }
    // Once a result exists, the whole step is replaced by the result view; the `return` skips the
    // form entirely.
    state.result?.let { result ->
        AddResultStep(model, access, result, done)
        return
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas),
    ) {
        // Channels get the subscribers title, groups the add-member title.
        StepHeader(
            text(if (access.isChannel) StringKeys.telegramMembersAddSubscribers else StringKeys.telegramAddMemberTitle),
            done,
        )
        SearchBar { field ->
            SearchField(
                text(StringKeys.telegramAddMemberSearch),
                state.query,
                adding::search,
                "telegram-add-member-search",
                field,
            )
        }
        // The chip row is drawn only when something is picked; each chip removes its pick by peer.
        if (state.picked.isNotEmpty()) {
            FlowLayout(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Spacing.step4),
            ) {
                state.picked.forEach { pick ->
                    RemovableChip(
                        pick.title,
                        text(StringKeys.telegramAddMemberRemove, mapOf("name" to pick.title)),
                        "telegram-add-member-remove",
                        onRemove = { adding.remove(pick.peer) },
                    )
                }
            }
        }
        // `weight(1f)` gives the scrolling list all the height left over, which keeps the submit
        // bar pinned at the bottom.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .formListColumn(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            AddCandidates(model, adding, state)
        }
        // The pick count sets both the label and whether the bar is enabled: 3 picks give the
        // counted label and an enabled bar, while 0 gives the plain label and a disabled bar.
        val count = state.picked.size
        // `done` runs only when the suspending `submit` returns true; on false the step stays
        // open.
        FormSubmitBar(
            ActionBarItem(
                if (count > 0)
                    text(StringKeys.telegramAddMemberAddCount, mapOf("count" to count))
                else
                    text(StringKeys.telegramAddMemberAdd),
                "telegram-add-member-submit",
                { scope.launch { if (adding.submit()) done() } },
            ),
            busy = state.busy,
            enabled = count > 0,
        )
    }
}
