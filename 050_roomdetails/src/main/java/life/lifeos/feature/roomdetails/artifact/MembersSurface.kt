/*
 * Shows a read-only list of the room's participants and an optional invite action, built from the
 * room data that RoomCards holds for the card. read only calls rooms.fresh and returns no values,
 * so lines ignores its values and reads rooms.known instead, returning no rows when that is null.
 * The only action it handles is INVITE, which navigates to the invite section; writes always fail.
 */
package life.lifeos.feature.roomdetails.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.screens.roleKey

/**
 * The members surface: rows for up to [SHOWN] known participants with their roles and, only when
 * the room offers it, an invite action that opens the room's invite section. It is read-only.
 */
internal class MembersSurface(
    private val rooms: RoomCards,
) : SettingSurfaceOwner {

    override val surface: String = "members"
    override val applier: SettingApplier = SettingApplier.Server
    override val writable: Boolean = false

    override fun head(card: SettingCard): SettingHeadText {
        val strings = card.localizer
        return SettingHeadText(
            icon = IconName.USERS,
            title = strings.text(StringKeys.conversationRoomMembersMembers),
            place = rooms.place(card),
        )
    }

    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        rooms.fresh(card)
        return emptyMap()
    }

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val known = rooms.known(card) ?: return emptyList()
        val strings = card.localizer
        // Only the first SHOWN members are listed: with seven members, rows are built for the
        // first five. Each row key is MEMBER plus the id, e.g. member-42, and the value is the
        // role's localized label, or empty when roleKey gives no key for that role.
        val members = known.listedMembers
            .take(SHOWN)
            .map { member ->
                SettingLineSpec.Shown(
                    key = MEMBER + member.id,
                    text = SettingLineText(member.displayName),
                    value = roleKey(member.role)?.let(strings::text).orEmpty(),
                )
            }
        val front = SettingLineSpec.Action(
            key = INVITE,
            title = strings.text(StringKeys.conversationChatMenuInvite),
            kind = SettingButtonKind.Secondary,
        ).takeIf { known.offersInvite }
        // The invite action, when offered, always comes after the member rows.
        return members + listOfNotNull(front)
    }

    /**
     * Paired with writable = false; any write attempt throws with the surface name in the message,
     * e.g. setting_write_unsupported:members.
     */
    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        throw UnsupportedOperationException("setting_write_unsupported:$surface")
    }

    override suspend fun perform(card: SettingCard, action: String) {
        // Actions other than INVITE fall through to the default handling in SettingSurfaceOwner.
        if (action != INVITE) return super.perform(card, action)
        // Open the room's invite section.
        rooms.services.open(rooms.section(card, RoomDetailsSection.Invite))
    }

    override fun route(card: SettingCard): Route = rooms.section(card, RoomDetailsSection.Participants)

    private companion object {
        const val SHOWN = 5
        const val MEMBER = "member-"
        const val INVITE = "invite"
    }
}
