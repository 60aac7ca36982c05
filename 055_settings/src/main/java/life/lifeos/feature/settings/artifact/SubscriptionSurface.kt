/*
 * Presents a read-only subscription block. read fetches the personal subscription once and
 * flattens plan title, raw status, expiry and today's usage into a value map. lines maps each key
 * to a shown line: the status is localized, the expiry date is formatted and usage is rendered as
 * a locale-aware number. A line whose value is missing is dropped. Since writable is false, this
 * surface never offers editing.
 */
package life.lifeos.feature.settings.artifact

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.TenantSubscriptionStatus
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AdministrationApi
import life.lifeos.feature.settings.personal.titleKey

/**
 * Read-only subscription block: plan, status, expiry and today's usage as [AdministrationApi] reports them.
 */
internal class SubscriptionSurface(
    private val api: AdministrationApi,
    private val time: TimeEnvironment,
) : PersonalSurface(
    surface = "subscription",
    head = PersonalHead(
        icon = IconName.CREDIT_CARD,
        title = StringKeys.administrationSubscriptionTitle,
        group = StringKeys.nativeArtifactsSettingSectionPayment,
    ),
    screen = SettingsSectionRoute(SettingsSection.Subscription),
) {
    /** A read-only block. */
    override val writable: Boolean get() = false

    /**
     * usedToday passes through stripTrailingZeros and toPlainString, so 3.0 becomes "3" and 10
     * stays "10" rather than "1E+1".
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val value = api.personalSubscription()
        return settingValues(
            PLAN to value.plan.title,
            STATUS to value.status.raw,
            UNTIL to value.expiresAt,
            USED_TODAY to value.usedToday.toBigDecimal().stripTrailingZeros().toPlainString(),
        )
    }

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val loc = card.localizer
        // An absent key hides the line; a present key without a date reads as "no expiry".
        val until = if (UNTIL in values) date(loc, values.word(UNTIL)) else null
        // listOfNotNull drops every line whose shown call returned null because its value was
        // missing.
        return listOfNotNull(
            shown(loc, PLAN, StringKeys.nativeArtifactsSettingSubscriptionPlan, values.word(PLAN)),
            shown(loc, STATUS, StringKeys.nativeArtifactsSettingStatus, values.word(STATUS)?.let { status(loc, it) }),
            shown(loc, UNTIL, StringKeys.nativeArtifactsSettingSubscriptionUntil, until),
            shown(loc, USED_TODAY, StringKeys.nativeArtifactsSettingSubscriptionUsedToday, values.word(USED_TODAY)?.let { count(loc, it) }),
        )
    }

    /**
     * Returns null when there is no value, which is how a line gets hidden.
     */
    private fun shown(loc: Localizer, key: String, label: StringKey, value: String?): SettingLineSpec.Shown? =
        value?.let { SettingLineSpec.Shown(key, line(loc, label), it) }

    /** The localized status title, falling back to the raw status. */
    private fun status(loc: Localizer, raw: String): String =
        TenantSubscriptionStatus.of(raw).titleKey?.let { loc.text(it) } ?: raw

    /**
     * A date that ServerDate cannot parse is shown as the raw server text instead of failing.
     */
    private fun date(loc: Localizer, raw: String?): String {
        if (raw == null) return loc.text(StringKeys.nativeAdministrationSubscriptionNoExpiry)
        return ServerDate.parse(raw)?.let { TimeFormat(loc, time).numericDateYear(it) } ?: raw
    }

    /**
     * Non-numeric text is returned unchanged. Otherwise "0.#" keeps at most one fractional digit
     * with banker's rounding: "2.25" gives "2.2", "2.35" gives "2.4" and "3" gives "3".
     */
    private fun count(loc: Localizer, raw: String): String {
        val value = raw.toBigDecimalOrNull() ?: return raw
        // The separator comes from the localizer's locale, so a Russian locale prints "2,5".
        val symbols = DecimalFormatSymbols.getInstance(Locale.forLanguageTag(loc.locale.rawValue))
        val format = DecimalFormat("0.#", symbols)
        format.roundingMode = RoundingMode.HALF_EVEN
        return format.format(value)
    }

    /**
     * These keys must match between read and lines, or the line they name disappears.
     */
    private companion object {
        const val PLAN = "plan"
        const val STATUS = "status"
        const val UNTIL = "until"
        const val USED_TODAY = "usedToday"
    }
}
