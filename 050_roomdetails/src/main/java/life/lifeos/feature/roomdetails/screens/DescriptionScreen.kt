/*
 * Shows a room's description in a scrollable column, with an optional way to reach the room's
 * settings. The text comes from `access.room.description`, which picks one of two views: a card of
 * selectable text, or a note that there is no description. A settings button is added below only
 * when `access` allows managing settings. Pressing it asks `model` to open the Settings section.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * Описание комнаты. Непустое описание показано целиком с возможностью
 * выделения; если описания нет, показана заметка об этом. При праве
 * `canManageSettings` ниже есть кнопка перехода в настройки комнаты.
 */
@Composable
fun DescriptionScreen(
    model: RoomDetailsModel,
    access: RoomAccess,
) {
    // The column scrolls vertically, so a long description stays reachable instead of being cut
    // off.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .formColumn()
                .padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        horizontalAlignment = Alignment.Start,
    ) {
        // An empty string becomes null here and shows the note, like a missing description. A
        // whitespace-only string like " " is not empty, so it still goes to the card.
        val description = access.room.description?.takeIf { it.isNotEmpty() }
        if (description != null) {
            SectionCard {
                // Users can select and copy the description text.
                SelectionContainer {
                    LifeOSText(
                        text = description,
                        style = TextStyle.Body,
                        modifier = Modifier.fillMaxWidth().padding(Spacing.step4),
                    )
                }
            }
        } else {
            InfoNote(text = life.lifeos.core.designsystem.text(StringKeys.conversationRoomDescriptionEmpty))
        }

        // Without this permission nothing is drawn below the description.
        if (access.canManageSettings) {
            // `remember(model)` keeps the same click lambda across recompositions until `model`
            // changes.
            LifeOSButton(
                title = life.lifeos.core.designsystem.text(StringKeys.conversationRoomDescriptionOpenSettings),
                onClick = remember(model) { { model.open(RoomDetailsSection.Settings) } },
                kind = ButtonKind.Text,
                testId = "room-description-open-settings",
            )
        }
    }
}
