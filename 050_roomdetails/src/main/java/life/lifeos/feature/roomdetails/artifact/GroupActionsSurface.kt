/*
 * Builds the settings surface for a group room's transfer, leave and delete actions on top of the
 * shared room card helpers in RoomCards. The read step only calls rooms.fresh and returns no
 * values, and lines takes the viewer's access from rooms.known. When the user picks an action,
 * perform checks access again through rooms.current, calls the membership API, and then calls
 * forget on the room services. The surface has no editable values, so every change goes through
 * actions and not through write.
 */
package life.lifeos.feature.roomdetails.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.DeleteOwnedGroup
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingConfirm
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * Settings card with the group's transfer, leave and delete actions,
 * each shown only when the viewer's room access allows it.
 */
internal class GroupActionsSurface(private val rooms: RoomCards) : SettingSurfaceOwner {
    override val surface: String = "group-actions"

    override val applier: SettingApplier = SettingApplier.Server

    /**
     * Starts false and can change only inside this class.
     */
    override var writable: Boolean = false
        private set

    /**
     * The header subtitle comes from rooms.place for the same card, so it matches the other room
     * surfaces.
     */
    override fun head(card: SettingCard): SettingHeadText {
        return SettingHeadText(
            icon = IconName.USERS,
            title = card.localizer.text(StringKeys.conversationGroupMenuLabel),
            place = rooms.place(card),
        )
    }

    /**
     * Returns no values; its only effect is the rooms.fresh call for this card.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        rooms.fresh(card)
        return emptyMap()
    }

    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        // When rooms.known has no access for the card, the surface shows no lines at all rather
        // than guessing.
        val access = rooms.known(card) ?: return emptyList()
        val l = card.localizer
        // Transfer is a navigation line to the Participants section, not an action, so perform
        // never gets its key.
        val transfer = SettingLineSpec.Shown(
            key = TRANSFER,
            text = SettingLineText(
                l.text(StringKeys.nativeArtifactsSettingGroupActionsTransfer),
            ),
            value = l.text(StringKeys.nativeArtifactsSettingChoose),
            route = rooms.section(card, RoomDetailsSection.Participants),
        )
        val leave = SettingLineSpec.Action(
            key = LEAVE,
            title =
                l.text(StringKeys.nativeArtifactsSettingGroupActionsLeave),
            kind = SettingButtonKind.Danger,
            confirm = leaving(l),
        )
        // Lines keep the order transfer, leave, delete; takeIf and deletion return null for any
        // action the access forbids, and listOfNotNull drops it.
        return listOfNotNull(
            transfer.takeIf { access.ownsGroup },
            leave.takeIf { access.canLeaveAsMember },
            deletion(l, access),
        )
    }

    /**
     * Always throws, because the card has no editable values.
     */
    override suspend fun write(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): Unit = throw UnsupportedOperationException("setting_write_unsupported:$surface")

    override suspend fun perform(card: SettingCard, action: String) {
        // Any key other than leave or delete, transfer included, goes to the default perform.
        when (action) {
            LEAVE -> leave(card)
            DELETE -> delete(card)
            else -> super.perform(card, action)
        }
    }

    override fun route(card: SettingCard): Route =
        rooms.section(card, RoomDetailsSection.Info)

    private suspend fun leave(card: SettingCard) {
        // Access is read again here rather than reused from lines, so the check uses the state at
        // the moment of the action.
        val access = rooms.current(card)
        // A null ownership flag counts as not owned, so leaving goes ahead in that case.
        if (access.room.ownedByViewer == true) {
            throw settingRefusal(OWNER_STAYS_MEMBER)
        }
        rooms.membership(card).leave(access.viewerPersonId)
        // The room is forgotten only after leave returns, so a failed leave keeps it.
        rooms.services.forget(rooms.roomId(card))
    }

    private suspend fun delete(card: SettingCard) {
        val access = rooms.current(card)
        if (!access.canDelete) {
            throw settingRefusal(ROOM_OWNER_REQUIRED)
        }
        val id = rooms.roomId(card)
        // For room id r42 the intent is "delete-group:r42", so a retry for the same room builds
        // the same intent string.
        val intent = DELETE_INTENT + id
        rooms.membership(card).deleteOwned(DeleteOwnedGroup(rooms.keys.key(intent)))
        // Settle runs only after deleteOwned returns, so a throw skips both settle and forget.
        rooms.keys.settle(intent)
        rooms.services.forget(id)
    }

    private fun leaving(l: Localizer) = SettingConfirm(
        text =
            DialogText(
                message = l.text(StringKeys.conversationLeaveRoomQuestion),
                paneTitle = l.text(StringKeys.conversationLeaveRoomRegionLabel),
            ),
        confirm = l.text(StringKeys.conversationLeaveRoomConfirm),
        cancel = l.text(StringKeys.conversationLeaveRoomStay),
    )

    /**
     * Only the question, consequence and title switch between channel and group strings; the
     * confirm and cancel labels use the group strings in both cases.
     */
    private fun deletion(
        l: Localizer,
        access: RoomAccess,
    ): SettingLineSpec? {
        if (!access.canDelete) return null
        val channel = access.isChannel
        val confirm = SettingConfirm(
            text =
                DialogText(
                    l.text(
                        if (channel) {
                            StringKeys.conversationDeleteChannelQuestion
                        } else {
                            StringKeys.conversationDeleteGroupQuestion
                        },
                    ),
                    l.text(
                        if (channel) {
                            StringKeys.conversationDeleteChannelConsequence
                        } else {
                            StringKeys.conversationDeleteGroupConsequence
                        },
                    ),
                ),
            confirm = l.text(StringKeys.conversationDeleteGroupConfirm),
            cancel = l.text(StringKeys.conversationDeleteGroupCancel),
        )
        return SettingLineSpec.Action(
            key = DELETE,
            title = l.text(
                if (channel) {
                    StringKeys.conversationGroupMenuDeleteChannel
                } else {
                    StringKeys.conversationGroupMenuDelete
                },
            ),
            kind = SettingButtonKind.Danger,
            confirm = confirm,
        )
    }

    private companion object {
        const val TRANSFER = "transfer"
        const val LEAVE = "leave"
        const val DELETE = "delete"
        const val DELETE_INTENT = "delete-group:"
        /**
         * These two codes are the refusal reasons that leave and delete pass to settingRefusal.
         */
        const val OWNER_STAYS_MEMBER = "owner_stays_member"
        const val ROOM_OWNER_REQUIRED = "room_owner_required"
    }
}
