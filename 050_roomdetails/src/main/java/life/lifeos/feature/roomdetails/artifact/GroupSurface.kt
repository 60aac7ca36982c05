/*
 * Reads the group's title and description from a fresh room card, offers them as two editable
 * fields with one submit line, and writes them back through the room's settings service. read
 * supplies the values that lines turns into prefilled fields; write merges the submitted values
 * over the current room, checks them, sends only a planned update and then refreshes the room
 * card. The photo row and route both point at the room's settings section.
 */
package life.lifeos.feature.roomdetails.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.rules.GroupSettingsDraft

/**
 * The group about surface: a server-applied survey over the group's name and description.
 * The words are checked on this side ([GroupSettingsDraft]) before the request, and only an
 * actual change is sent. The photo row opens the room settings ([route]).
 */
internal class GroupSurface(
    private val rooms: RoomCards,
) : SettingSurfaceOwner {

    override val surface: String = "group"
    override val applier: SettingApplier = SettingApplier.Server

    override fun head(card: SettingCard): SettingHeadText {
        val strings = card.localizer
        return SettingHeadText(
            icon = IconName.USERS,
            title = strings.text(StringKeys.chatRoomKindGroup),
            place = strings.settingPlace(StringKeys.nativeArtifactsSettingSectionChat, strings.text(StringKeys.nativeArtifactsSettingPlaceGroupAbout)),
        )
    }

    /**
     * A missing description is read as an empty string, so the description field never starts out
     * null.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val room = rooms.fresh(card).room
        return settingValues(NAME to room.title, DESCRIPTION to room.description.orEmpty())
    }

    /**
     * The Submit line names the NAME and DESCRIPTION keys as its fields; the PHOTO row submits
     * nothing and only navigates via route(card).
     */
    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val strings = card.localizer
        return listOf(
            SettingLineSpec.Field(NAME, SettingLineText(strings.text(StringKeys.conversationGroupSettingsNameLabel)), values.word(NAME).orEmpty()),
            SettingLineSpec.Field(DESCRIPTION, SettingLineText(strings.text(StringKeys.conversationGroupSettingsDescriptionLabel)), values.word(DESCRIPTION).orEmpty()),
            SettingLineSpec.Shown(PHOTO, SettingLineText(strings.text(StringKeys.nativeArtifactsSettingPhoto)), strings.text(StringKeys.nativeArtifactsSettingChange), route(card)),
            SettingLineSpec.Submit(SAVE, strings.text(StringKeys.conversationGroupSettingsSave), fields = listOf(NAME, DESCRIPTION)),
        )
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        val room = rooms.current(card).room
        // A present description key is taken as given, even when it yields no word, so a
        // submission can clear the description to empty; an absent key keeps the room's current
        // description. The title instead falls back to the room title whenever no word is found
        // for NAME.
        val description = if (values.containsKey(DESCRIPTION)) values.word(DESCRIPTION).orEmpty() else room.description.orEmpty()
        val draft = GroupSettingsDraft(
            title = values.word(NAME) ?: room.title,
            description = description,
        )
        // Title is checked before description, so a submission with both invalid is refused with
        // INVALID_TITLE only.
        if (!draft.titleValid) throw settingRefusal(INVALID_TITLE)
        if (!draft.descriptionValid) throw settingRefusal(INVALID_DESCRIPTION)
        // When plan returns null, write returns before any request and without refreshing the
        // card.
        val input = draft.plan(room)?.input ?: return
        rooms.settings(card).updateGroup(input)
        // Refreshing after the update lets the next read pick up the new title and description.
        rooms.refresh(card)
    }

    override fun route(card: SettingCard): Route = rooms.section(card, RoomDetailsSection.Settings)

    private companion object {
        const val NAME = "name"
        const val DESCRIPTION = "description"
        const val PHOTO = "photo"
        const val SAVE = "save"
        // Refusal identities for a failed word check.
        const val INVALID_TITLE = "invalid_title"
        const val INVALID_DESCRIPTION = "invalid_description"
    }
}
