/*
 * Lists the caller's invitations through the API and shows up to three pending ones, each as a row
 * with resend and revoke controls, below a form for inviting a new address. read flattens each
 * kept invitation into two entries keyed by prefix and id. lines and pending rebuild the rows from
 * those keys. write validates the typed address before creating an invitation. perform dispatches
 * the row buttons back to the API by their action prefixes.
 */
package life.lifeos.feature.settings.artifact

import kotlinx.serialization.json.JsonElement

import life.lifeos.core.contracts.InvitationState
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValue
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.format.EmailAddressRule
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.InvitationsApi
import life.lifeos.feature.settings.personal.pendingStatus

/**
 * Invitations — the invitation inbox. Up to three pending invitees beside one create
 * form for the next one; each invitee can be resent or revoked.
 */
internal class InvitationsSurface(
    private val api: InvitationsApi,
    private val time: TimeEnvironment,
) : PersonalSurface(
    surface = "invitations",
    head = PersonalHead(
        icon = IconName.USER_PLUS,
        title = StringKeys.settingsInvitationsTitle,
        group = StringKeys.nativeArtifactsSettingSectionTeam,
    ),
    screen = SettingsSectionRoute(SettingsSection.Invitations),
) {
    /**
     * Filtering comes before take, so three pending invitations are still shown when non-pending
     * ones come first; for example, id 7 yields "invitation-7" mapped to its email and "expires-7"
     * mapped to its expiry.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val invitations = api.list().invitations
        return invitations
            .filter { it.state == InvitationState.Pending }
            .take(SHOWN)
            .flatMap { listOf("$INVITATION${it.id}" to settingValue(it.email), "$EXPIRES${it.id}" to settingValue(it.expiresAt)) }
            .toMap()
    }

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val loc: Localizer = card.localizer
        // The field is prefilled with any email already in the values, or is empty, and the submit
        // button lists EMAIL as the field it sends.
        val form = listOf(
            SettingLineSpec.Field(EMAIL, loc.line(StringKeys.settingsInvitationsEmailLabel), values.word(EMAIL).orEmpty()),
            SettingLineSpec.Submit(INVITE, loc.text(StringKeys.settingsInvitationsCreate), listOf(EMAIL), SettingButtonKind.Primary),
        )
        return form + pending(loc, values)
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        // A missing field becomes an empty string and goes through the same mailbox check as typed
        // input.
        val email = values.word(EMAIL).orEmpty()
        // The refusal is thrown before the API call, so an address that fails the rule creates
        // nothing.
        if (!EmailAddressRule.isMailbox(email)) throw settingRefusal("invalid_email")
        api.create(EmailAddressRule.normalized(email))
    }

    override suspend fun perform(card: SettingCard, action: String) {
        when {
            // Each action carries the invitation id after its prefix, so "resend:42" resends id
            // 42, and actions with neither prefix fall through to the base class.
            action.startsWith(RESEND) -> api.resend(action.removePrefix(RESEND))
            action.startsWith(REVOKE) -> api.revoke(action.removePrefix(REVOKE))
            else -> super.perform(card, action)
        }
    }

    /** One row per pending invitee with a resend action; each row also gets a revoke button. */
    private fun pending(loc: Localizer, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val clock = TimeFormat(loc, time)
        // Ids are recovered by stripping the prefix from the keys, follow the map's key order, and
        // are capped at three again here.
        val ids = values.keys.filter { it.startsWith(INVITATION) }.map { it.removePrefix(INVITATION) }.take(SHOWN)
        return ids.flatMap { id ->
            val expires = values.word("$EXPIRES$id")
            // When no expiry value can be read, the row shows the generic pending text instead of
            // a computed status.
            val status = expires?.let { clock.pendingStatus(it) } ?: loc.text(StringKeys.settingsInvitationsStatePending)
            val row = SettingLineSpec.Shown(
                key = "$INVITATION$id",
                text = SettingLineText(values.word("$INVITATION$id").orEmpty(), status),
                value = loc.text(StringKeys.settingsInvitationsResend),
                action = "$RESEND$id",
            )
            // The action name "revoke:<id>" is what perform strips back to the id.
            val revoke = SettingLineSpec.Action("$REVOKE$id", loc.text(StringKeys.settingsInvitationsRevoke), SettingButtonKind.Danger)
            // Every row gets a revoke button and keeps its resend action.
            listOf(row, revoke)
        }
    }

    /**
     * read, pending and perform all build or parse keys with these prefixes, so a change to one
     * must be matched in the others.
     */
    private companion object {
        const val SHOWN = 3
        const val EMAIL = "email"
        const val INVITE = "invite"
        const val INVITATION = "invitation-"
        const val EXPIRES = "expires-"
        const val RESEND = "resend:"
        const val REVOKE = "revoke:"
    }
}
