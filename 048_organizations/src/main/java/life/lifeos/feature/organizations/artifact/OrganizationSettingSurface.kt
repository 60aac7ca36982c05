/*
 * Shows one organization as a read-only, server-applied settings card. The card target's
 * organizationId ties everything together: read uses it to fetch the organization's name and
 * member count, lines turns those values into shown lines plus an add-member button, and perform
 * answers that button by pushing the organization's screen. Missing ids or organizations surface
 * as setting refusals rather than empty cards.
 */
package life.lifeos.feature.organizations.artifact

import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.settingsPlace
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.OrganizationRoute
import life.lifeos.core.navigation.OrganizationsRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import kotlinx.serialization.json.JsonElement

/**
 * The setting surface of one organization: it shows the organization's name and how many
 * members it has, and offers adding a member by opening the organization's screen.
 *
 * The organization it shows is the one named by the card's target. Server-applied and not
 * writable.
 */
class OrganizationSettingSurface(
    private val environment: OrganizationsEnvironment,
) : SettingSurfaceOwner {
    /**
     * Also appears in the error text of write and perform, for example
     * "setting_write_unsupported:organization".
     */
    override val surface: String = "organization"

    override val applier: SettingApplier = SettingApplier.Server

    override val writable: Boolean = false

    override fun head(card: SettingCard): SettingHeadText {
        val strings = card.localizer
        val group = strings.settingsPlace(StringKeys.nativeArtifactsSettingSectionTeam)
        return SettingHeadText(
            icon = IconName.BUILDING,
            title = strings.text(StringKeys.nativeArtifactsSettingOrganizationTitle),
            place = group,
        )
    }

    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        // A target without organizationId is refused as input_invalid here, before any directory
        // call is made.
        val organizationId = organizationId(card)
        // The actor's directory answers the name: a section that names an organization not
        // found there reads as plainly absent.
        val registry = environment.organizations.access()
        // Ids are compared exactly and the first match wins. A miss raises organization_not_found
        // rather than returning an empty map.
        val organization =
            registry.organizations.firstOrNull { it.id == organizationId }
                ?: throw settingRefusal(ORGANIZATION_MISSING)
        // The people on the section's organization, asked for that organization alone.
        val members = environment.organizations.members(organizationId)
        // The count is stored as text, so three members give "3" and an empty member list still
        // gives "0".
        return settingValues(
            NAME to organization.name,
            MEMBERS to members.size.toString(),
        )
    }

    override fun lines(
        card: SettingCard,
        values: Map<String, JsonElement>,
    ): List<SettingLineSpec> {
        val strings = card.localizer
        // This is null when the target lacks organizationId, in which case the members line gets
        // no route. Unlike read, lines does not refuse in that case.
        val screen = card.target.word(ORGANIZATION_ID)?.let { OrganizationRoute(it) }
        val lines = mutableListOf<SettingLineSpec>()
        // A shown line is added only when its value is present, so a partial map gives partial
        // lines. The order is always name, then members, then the action.
        values.word(NAME)?.let {
            lines += SettingLineSpec.Shown(
                key = NAME,
                text = SettingLineText(strings.text(StringKeys.nativeArtifactsSettingName)),
                value = it,
            )
        }
        values.word(MEMBERS)?.let {
            lines += SettingLineSpec.Shown(
                key = MEMBERS,
                text = SettingLineText(strings.text(StringKeys.administrationMembersTitle)),
                value = it,
                route = screen,
            )
        }
        // The add-member action is appended unconditionally, even when values is empty.
        lines +=
            SettingLineSpec.Action(
                key = ADD_MEMBER,
                title = strings.text(StringKeys.administrationMembersAddLabel),
                kind = SettingButtonKind.Secondary,
            )
        return lines
    }

    /** Nothing to write: this surface is read-only. */
    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>): Unit =
        throw UnsupportedOperationException("setting_write_unsupported:$surface")

    override suspend fun perform(card: SettingCard, action: String) {
        // Any action other than addMember fails, for example with
        // "setting_action_unknown:organization:foo".
        when (action) {
            ADD_MEMBER -> {
                // A missing target is refused as input_invalid before the navigator is checked. An
                // absent navigator is then refused as setting_unavailable.
                val screen = OrganizationRoute(organizationId(card))
                (environment.navigator() ?: throw settingRefusal("setting_unavailable", "reason" to "navigator_absent"))
                    .push(screen)
            }
            else -> throw UnsupportedOperationException("setting_action_unknown:$surface:$action")
        }
    }

    /**
     * This falls back to the organizations list route, so route never refuses on a target without
     * an id.
     */
    override fun route(card: SettingCard): Route =
        card.target.word(ORGANIZATION_ID)?.let { OrganizationRoute(it) } ?: OrganizationsRoute

    private fun organizationId(card: SettingCard): String =
        card.target.word(ORGANIZATION_ID)
            ?: throw settingRefusal("input_invalid", "reason" to "target_missing")

    private companion object {
        // Target fragment read at this surface: which organization the section is about.
        const val ORGANIZATION_ID = "organizationId"
        // NAME and MEMBERS serve as both value keys in read and line keys in lines.
        const val NAME = "name"
        const val MEMBERS = "members"
        // This must match the action key that lines emits and that perform dispatches on.
        const val ADD_MEMBER = "addMember"
        const val ORGANIZATION_MISSING = "organization_not_found"
    }
}
