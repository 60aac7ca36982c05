package life.lifeos.feature.settings.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.account.SignOutQuestion
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingConfirm
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.format.PasswordRule
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.security.passwordChange

/**
 * Changes the account password through the server.
 * [refusal] decides before anything leaves the device: the shared
 * [PasswordRule] keeps this form from sending a change it would not accept
 * and names which of the three fields is wrong.
 *
 * A successful change signs the user out through [AccountExits].
 */
class PasswordSurface(
    private val api: AccountApi,
    private val exits: AccountExits,
) : PersonalSurface(
    surface = "password",
    head = PersonalHead(
        icon = IconName.PASSWORD,
        title = StringKeys.settingsPersonalPasswordTitle,
    ),
    screen = SettingsSectionRoute(SettingsSection.Password),
) {
    // The password never pre-fills: the form opens blank.
    override suspend fun read(card: SettingCard): Map<String, JsonElement> =
        emptyMap()

    /**
     * values is unused here: the fields always open empty, matching read.
     */
    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        val localizer = card.localizer
        // All three entries are secret; the submit asks before signing out.
        return listOf(
            SettingLineSpec.Field(
                CURRENT,
                localizer.line(StringKeys.settingsPersonalPasswordCurrent),
                "",
                secret = true,
            ),
            SettingLineSpec.Field(
                NEW,
                localizer.line(StringKeys.settingsPersonalPasswordNew),
                "",
                secret = true,
            ),
            SettingLineSpec.Field(
                CONFIRMATION,
                localizer.line(StringKeys.settingsPersonalPasswordConfirmation),
                "",
                secret = true,
            ),
            SettingLineSpec.Submit(
                key = CHANGE,
                title = localizer.text(StringKeys.settingsPersonalPasswordSubmit),
                fields = listOf(CURRENT, NEW, CONFIRMATION),
                kind = SettingButtonKind.Primary,
                confirm = unsentQuestion(localizer),
            ),
        )
    }

    /**
     * The fixed question, built with zero unsent, is the default; questionFor recounts unsent
     * items each time it runs, not when the card is built.
     */
    private fun unsentQuestion(localizer: Localizer): SettingConfirm =
        SettingConfirm(
            text = SignOutQuestion.text(localizer, unsent = 0),
            confirm = localizer.text(StringKeys.settingsPersonalPasswordSubmit),
            cancel = localizer.text(StringKeys.authSignOutCancel),
            // Only asks when there are unsent items that signing out would drop.
            fresh = {
                val unsent = exits.unsent()
                if (unsent > 0) SignOutQuestion.text(localizer, unsent) else null
            },
        )

    override suspend fun write(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ) {
        // A missing entry becomes an empty string, so refusal treats it like a blank field.
        val current = values.word(CURRENT).orEmpty()
        val new = values.word(NEW).orEmpty()
        val confirmation = values.word(CONFIRMATION).orEmpty()
        // Checked before passwordChange and the request, so a refused form never reaches the
        // server.
        refusal(current, new, confirmation)?.let { throw it }

        val change = passwordChange(current, new, confirmation)

        // Sign-out runs only after changePassword returns; if it throws, the session stays.
        api.changePassword(change)
        // A changed password ends the session.
        exits.signOut()
    }

    /**
     * The refusal naming the first field that would make the change invalid,
     * or null when the three entries describe a legal change.
     */
    private fun refusal(
        current: String,
        new: String,
        confirmation: String,
    ): ApiError? =
        when {
            // Branch order picks which field is named: current first, then new, then confirmation.
            PasswordRule.check(current, new, confirmation).ready -> {
                null
            }

            current.isEmpty() -> {
                settingRefusal("current_password_invalid")
            }

            // Reports the allowed length from PasswordRule.lengths; a range of 8..64 would give
            // min 8 and max 64.
            !PasswordRule.fits(new) -> {
                settingRefusal(
                    "password_invalid",
                    "min" to
                        PasswordRule.lengths.first,
                    "max" to
                        PasswordRule.lengths.last,
                )
            }

            else -> {
                // Reached when current is filled and new fits the rule but the check is still not
                // ready.
                settingRefusal("password_confirmation_mismatch")
            }
        }

    /**
     * These keys name the fields, the values write reads, and the submit's field list.
     */
    private companion object {
        const val CURRENT = "current"
        const val NEW = "new"
        const val CONFIRMATION = "confirmation"
        const val CHANGE = "change"
    }
}
