package life.lifeos.feature.settings.artifact

import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.account.SignOutQuestion
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingConfirm
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.navigation.SettingsRoute
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import kotlinx.serialization.json.JsonElement

/**
 * The account card: the (destructive) sign-out and account deletion.
 *
 * Sign-out is confirmed through the [signOutConfirm] dialog rather than discarding the session in one tap.
 * Account-deletion is not performed in place — it hands off to the deletion route.
 */
public class AccountSurface(
    private val exits: AccountExits,
) : PersonalSurface(
    surface = "account",
    head = PersonalHead(IconName.LOGOUT, StringKeys.settingsPersonalSectionAccount),
    screen = SettingsRoute,
) {
    /**
     * This card stores no values of its own, so there is nothing to read.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> = emptyMap()

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val localizer = card.localizer
        return listOf(
            SettingLineSpec.Action(
                key = SIGN_OUT,
                title = localizer.text(StringKeys.authSignOutAction),
                kind = SettingButtonKind.Danger,
                confirm = signOutConfirm(localizer),
            ),
            SettingLineSpec.Action(
                key = DELETE,
                title = localizer.text(StringKeys.authDeleteAccountAction),
                kind = SettingButtonKind.Danger,
            ),
        )
    }

    /**
     * Any action key not listed here falls through to the base surface.
     */
    override suspend fun perform(card: SettingCard, action: String) {
        when (action) {
            SIGN_OUT -> exits.signOut()
            // Deletion is not done here. This only opens the deletion section, which owns the rest
            // of the flow.
            DELETE -> exits.open(SettingsSectionRoute(SettingsSection.Deletion))
            else -> super.perform(card, action)
        }
    }

    /**
     * The confirmation that precedes the act. It answers the unsent count the app reports at the moment it is
     * shown, not one captured when the card arrived. Zero keeps the ordinary text.
     */
    private fun signOutConfirm(localizer: Localizer): SettingConfirm =
        SettingConfirm(
            text = question(localizer, 0),
            confirm = localizer.text(StringKeys.authSignOutConfirm),
            cancel = localizer.text(StringKeys.authSignOutCancel),
            fresh = { question(localizer, exits.unsent()) },
        )

    /**
     * A positive count switches to the wording that names the unsent writes. Zero or a negative
     * count keeps the ordinary sign-out text.
     */
    private fun question(localizer: Localizer, unsent: Int): DialogText =
        if (unsent > 0) {
            SignOutQuestion.text(localizer, unsent)
        } else {
            DialogText(
                title = localizer.text(StringKeys.authSignOutConfirmTitle),
                message = localizer.text(StringKeys.authSignOutConfirmBody),
                paneTitle = localizer.text(StringKeys.authSignOutRegionLabel),
            )
        }

    /**
     * These keys tie each action line to its branch in perform, so a line and its branch must use
     * the same key.
     */
    private companion object {
        const val SIGN_OUT: String = "signOut"
        const val DELETE: String = "delete"
    }
}
