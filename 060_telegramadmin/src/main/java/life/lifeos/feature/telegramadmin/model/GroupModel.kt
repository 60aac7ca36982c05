package life.lifeos.feature.telegramadmin.model

import kotlinx.coroutines.cancel

import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramMediaRef
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.avatarOf
import life.lifeos.core.navigation.TelegramGroupRoute
import life.lifeos.core.telegram.TelegramPeer

/**
 * Everything a group admin screen drives, built from its route, so the profile, members, add and
 * invite models all share one set of parts.
 */
class GroupModel(
    val route: TelegramGroupRoute,
    private val parts: GroupParts?,
    known: TelegramChatProfile?,
) {
    /** The route's peer when it names an account chat; null otherwise. */
    val peer: TelegramPeer.Account? = TelegramPeer.parse(route.peer) as? TelegramPeer.Account

    /** The seeded profile becomes the first frame. */
    val profile: GroupProfile? = parts?.let { GroupProfile(it.ports, known, it.tools.localizer, it.scope) }

    /** Lazy: built on first read. */
    val members: MembersModel? by lazy { parts?.let { MembersModel(it.ports, it.tools, it.scope) } }

    /** Lazy: built on first read. */
    val adding: AddMembersModel? by lazy { parts?.let { AddMembersModel(it.ports, it.tools, it.scope) } }

    /** Lazy: built on first read. */
    val bot: AddBotModel? by lazy { parts?.let { AddBotModel(it.ports, it.tools) } }

    /** Lazy: built on first read, in the model's own scope. */
    val invites: InvitesModel? by lazy { parts?.let { InvitesModel(it.ports, it.tools, it.scope) } }

    /** The rename/bio form, seeded from [profile]. */
    val edit: ChatEditModel? by lazy {
        // Null whenever profile is null, which happens only without parts; the form gets the same
        // profile instance the header reads, not a copy.
        parts?.let { p -> profile?.let { ChatEditModel(p.ports, it, p.tools) } }
    }

    /** The photo confirmation card, backed by the same [profile] the header shows. */
    val photo: ChatPhotoModel? by lazy {
        // Shares the header's profile instance, so both read the same state.
        parts?.let { p -> profile?.let { ChatPhotoModel(p.ports, it, p.tools) } }
    }

    /** The default-rights card, backed by [profile]. */
    val rights: ChatRightsModel? by lazy {
        // Shares the header's profile instance; null without parts.
        parts?.let { p -> profile?.let { ChatRightsModel(p.ports, it, p.tools) } }
    }

    /** The avatar for a chat photo; initials when there are no parts or no avatar. */
    fun avatar(
        photo: TelegramMediaRef?,
        name: String,
        seed: String,
    ): AvatarContent = parts?.avatars(photo, name, seed) ?: AvatarContent.Initials(name, seed)

    /** Stop the model's work by cancelling its scope. */
    fun close() {
        // Also ends work launched by the child models, since they all take this scope. With no
        // parts there is nothing to stop.
        parts?.scope?.cancel()
    }

    companion object {
        /**
         * The live model for the route's account; a peer that isn't an account chat gets a model
         * without parts.
         */
        fun live(route: TelegramGroupRoute, services: AppServices): GroupModel {
            val account = services.telegram.accountOf(route.accountId)
            // Parsed again here because the peer property belongs to the instance this function is
            // about to build.
            val peer = TelegramPeer.parse(route.peer) as? TelegramPeer.Account
            return if (peer == null) {
                // Without parts every child model stays null, avatars fall back to initials and
                // close does nothing.
                GroupModel(route, parts = null, known = null)
            } else {
                val tools = ScreenTools(
                    localizer = services.localizer,
                    sleeper = services.sync.sleeper,
                    toast = { message, failed ->
                        services.toasts.show(message, kind = ToastCenter.Kind.outcome(failed))
                    },
                )
                val parts = GroupParts(
                    ports = LiveGroupPorts(account, peer, services.imageCodec),
                    tools = tools,
                    scope = services.featureScope("telegram-admin"),
                    avatars = { photo, name, seed -> account.avatarOf(photo, name, seed) },
                )
                // The account's known profile seeds the first frame, so the header can show before
                // the first load returns.
                GroupModel(route, parts, account.knownProfile(peer))
            }
        }
    }
}
