/*
 * Draws a person card's header row: a hero avatar beside the shown name, an optional original
 * name, a selectable handle and, when presence is known, a status line. PersonCardHeader narrows
 * the presence service's map of people to this person's entry and passes the resulting online flag
 * to HeaderAvatar. When the avatar is clickable, it sets a saveable flag. While that flag is set
 * and the person has an avatar revision, PersonPhotoViewer is shown until its close callback
 * clears the flag.
 */
package life.lifeos.feature.people

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.stateOverlay
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.presence
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys

/**
 * The identity header: the large avatar next to the name, and — when
 * presence is known — one status line below, in the accent colour while the
 * person is online. The avatar can open the full-size photo.
 */
@Composable
internal fun PersonCardHeader(facts: PersonCardFacts) {
    val services = LocalAppServices.current
    val format = rememberTimeFormat()
    // The flow is remembered per services and person id, so it is rebuilt only when one of them
    // changes. Mapping to this person's entry and then applying distinctUntilChanged keeps updates
    // about other people from emitting here. The initial value comes from a direct status lookup,
    // so the first frame already shows known presence. A null value means presence is unknown and
    // hides the status line.
    val presence by remember(services, facts.person.id) {
        services.presence.people
            .map { it[facts.person.id] }
            .distinctUntilChanged()
    }.collectAsStateWithLifecycle(
        initialValue = services.presence.status(facts.person.id),
    )
    // Reading the delegated state once gives the avatar's online flag and the status line the same
    // value within a composition.
    val presentation = presence
    // rememberSaveable keeps the viewer open across configuration changes and saved-state
    // restoration.
    var showsPhoto by rememberSaveable { mutableStateOf(false) }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step4),
    ) {
        HeaderAvatar(
            facts = facts,
            online = presentation?.state == PresenceState.Online,
            onOpen = { showsPhoto = true },
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
        ) {
            LifeOSText(
                facts.shownName,
                TextStyle.Display,
                color = Palette.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The original name, shown secondary to the local label.
            facts.originalName?.let {
                LifeOSText(
                    text = it,
                    style = TextStyle.BodyL,
                    color = Palette.inkSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The handle is copyable; an unknown handle is named rather than
            // shown as a blank line.
            SelectionContainer {
                LifeOSText(
                    text = facts.handleText
                        ?: text(StringKeys.messengerPersonLifeosUser),
                    style = TextStyle.BodyL,
                    color = Palette.inkMuted,
                )
            }
            presentation?.let {
                val online = it.state == PresenceState.Online
                LifeOSText(
                    text = format.presence(it, format.now),
                    style = TextStyle.Label,
                    color = if (online) Palette.accent else Palette.inkMuted,
                    modifier = Modifier.testTag("person-card-presence"),
                )
            }
        }
    }
    // The viewer needs a revision. If the flag is true but the revision is null, nothing is drawn.
    val revision = facts.person.avatarRevision
    if (showsPhoto && revision != null) {
        PersonPhotoViewer(
            person = facts.person,
            revision = revision,
            onClose = { showsPhoto = false },
        )
    }
}

@Composable
private fun HeaderAvatar(facts: PersonCardFacts, online: Boolean, onOpen: () -> Unit) {
    // The stamp content is built from the person id, the shown name and the avatar revision.
    val stamp = PersonAvatar.content(facts.person.id, facts.shownName, facts.person.avatarRevision)
    if (!facts.opensPhoto) {
        // An empty clearAndSetSemantics block removes the inert stamp from the accessibility tree.
        AvatarStamp(content = stamp, size = AvatarSize.Hero, online = online, modifier = Modifier.clearAndSetSemantics { })
        return
    }
    // The avatar reads as pressable, shows the hover state, rings on keyboard
    // focus, and names itself for accessibility.
    val zoomLabel = text(StringKeys.conversationPersonCardOpenPhoto)
    // One remembered interaction source feeds focusRing, stateOverlay and clickable, so the ring,
    // overlay and click all react to the same focus, hover and press events. Indication is null
    // because stateOverlay draws the press feedback.
    val interaction = remember { MutableInteractionSource() }
    val pressable = Modifier
        .focusRing(interaction, CircleShape, Palette.accent)
        .stateOverlay(interaction, Palette.ink, CircleShape)
        .handCursor()
        .clickable(interactionSource = interaction, indication = null, role = Role.Button, onClick = onOpen)
    AvatarStamp(
        content = stamp,
        size = AvatarSize.Hero,
        online = online,
        modifier = pressable
            .semantics { contentDescription = zoomLabel }
            .testTag("person-card-avatar"),
    )
}
