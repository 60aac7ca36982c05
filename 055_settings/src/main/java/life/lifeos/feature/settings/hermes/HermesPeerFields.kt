/*
 * Renders a settings card for pointing a Hermes link at a peer and submitting it for a check. The
 * URL is held in local Compose state and the token in the model's state. The check action reads
 * both and hands them to model.peer in a coroutine. The model's busy flag disables every field and
 * button while a call runs. Removal is left to the caller through remove.
 */
package life.lifeos.feature.settings.hermes

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Card for pointing a Hermes link at a peer: a URL and a token field, an action that checks the
 * peer, and, when a peer URL is already set, an action that removes it.
 */
@Composable
internal fun HermesPeerFields(link: HermesLink, model: HermesModel, remove: () -> Unit) {
    // Each emission of model.state recomposes the card, and collection pauses while the lifecycle
    // is below STARTED.
    val state by model.state.collectAsStateWithLifecycle()
    // This scope is tied to the composition, so a running peer call is cancelled if the card
    // leaves it.
    val scope = rememberCoroutineScope()
    // Keyed by the link's id and its current peer URL, so the field picks up a newly set URL.
    val url = remember(link.id, link.peerUrl) { mutableStateOf(link.peerUrl.orEmpty()) }

    SectionCard(title = text(StringKeys.settingsHermesPeer)) {
        Column(
            Modifier.padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            // Shown once the peer has reported its name.
            link.peerName?.let { name ->
                InfoNote(text(StringKeys.settingsHermesPeerVerified, mapOf("name" to name)))
            }
            InfoNote(text(StringKeys.settingsHermesPeerHint))
            LabeledField(text(StringKeys.settingsHermesPeerUrl)) {
                // Typed text stays local until the check runs, so a change to link.peerUrl from
                // outside resets the remember and discards any unsent edit.
                LifeOSTextField(
                    placeholder = text(StringKeys.settingsHermesPeerUrl),
                    text = url.value,
                    onTextChange = { url.value = it },
                    enabled = !state.busy,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                    testId = "hermes-peer-url",
                )
            }
            LabeledField(text(StringKeys.settingsHermesPeerToken)) {
                // The token lives in the model rather than locally, so it survives the URL field
                // being reset; secure masks it as it is typed.
                LifeOSTextField(
                    placeholder = text(StringKeys.settingsHermesPeerToken),
                    text = state.peerToken,
                    onTextChange = model::peerToken,
                    secure = true,
                    enabled = !state.busy,
                    testId = "hermes-peer-token",
                )
            }
            // The URL is passed to model.peer exactly as typed, untrimmed; a whitespace-only URL
            // or token counts as blank and keeps the button disabled.
            LifeOSButton(
                title = text(StringKeys.settingsHermesCheckPeer),
                onClick = { scope.launch { model.peer(link.id, url.value) } },
                enabled = url.value.isNotBlank() && state.peerToken.isNotBlank() && !state.busy,
                fullWidth = true,
                testId = "hermes-peer-check",
            )
            // Only offered when a peer URL is set.
            if (link.peerUrl != null) {
                // Disabled while busy, so removal cannot start while a peer check is still
                // running.
                LifeOSButton(
                    title = text(StringKeys.settingsHermesRemovePeer),
                    onClick = remove,
                    kind = ButtonKind.Danger,
                    enabled = !state.busy,
                    testId = "hermes-peer-remove",
                )
            }
        }
    }
}
