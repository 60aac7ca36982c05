/*
 * Plugs the agents feature into the app. register builds one AppAgentsServices from the
 * registrar's services and shares it between the agents list route, the single-agent card route
 * and the setting surface. It also adds a "agents" deep link and a Tools menu entry that both open
 * the list.
 */
package life.lifeos.feature.agents

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.navigation.AgentRoute
import life.lifeos.core.navigation.AgentsRoute
import life.lifeos.core.navigation.PageLink
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.agents.artifact.AgentSettingSurface

object AgentsFeatureModule : FeatureModule {
    override val name = "Agents"

    private const val AGENTS_ORDER = 10

    override fun register(registrar: FeatureRegistrar) {
        // One instance per register call, captured by both route lambdas below.
        val services = AppAgentsServices(registrar.services)
        registrar.route<AgentsRoute>(name, ModalWidth.M) { AgentsScreen(it, services) }
        registrar.deepLink(name, PageLink("agents", AgentsRoute))
        registrar.route<AgentRoute>(name, ModalWidth.M) { AgentCardScreen(it, services) }
        registrar.menuEntry(
            MenuEntry(
                id = "agents",
                group = MenuGroup.Tools,
                order = AGENTS_ORDER,
                icon = IconName.AGENT,
                titleKey = StringKeys.navigationAgents,

                route = AgentsRoute
            )
        )
        // The setting surface gets only the services' api.
        registrar.settingSurface(AgentSettingSurface(services.api))
    }
}
