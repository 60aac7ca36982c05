/*
 * Registers the scenarios feature with the app: modal routes for the scenario list and for a
 * single scenario, a deep link, a Tools menu entry, a settings surface and two task views.
 * register wraps registrar.services in one AppScenariosServices instance and hands that same
 * instance to every screen, surface and view. The screen and view lambdas are passed to the
 * registrar rather than called here.
 */
package life.lifeos.feature.scenarios

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.featurekit.TaskViewBlock
import life.lifeos.core.navigation.PageLink
import life.lifeos.core.navigation.ScenarioRoute
import life.lifeos.core.navigation.ScenariosRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.artifact.ScenarioSettingSurface
import life.lifeos.feature.scenarios.scenario.ScenarioScreen
import life.lifeos.feature.scenarios.views.CalendarTasks
import life.lifeos.feature.scenarios.views.ScheduledTasks
import life.lifeos.feature.scenarios.views.WithSchedules

/**
 * `scenarios` feature module, listed under Tools. Contributes the scenario list and detail
 * routes, a deep link, a **Scenarios** menu entry, a settings surface, and the scheduled and
 * calendar task views.
 */
object ScenariosFeatureModule : FeatureModule {
    /**
     * This is the menu order of the Scenarios entry. It shares the value 20 with
     * SCHEDULED_VIEW_ORDER without conflict, because one orders menu entries and the other orders
     * task views.
     */
    private const val SCENARIOS_ORDER = 20
    private const val SCHEDULED_VIEW_ORDER = 20
    /**
     * This is the task-view order of the calendar view, kept apart from the scheduled view's 20.
     */
    private const val CALENDAR_VIEW_ORDER = 40

    /**
     * This value is also the owner name passed with both routes and the deep link.
     */
    override val name: String = "Scenarios"

    override fun register(registrar: FeatureRegistrar) {
        // Adapt the stable container to the app-wide port once; every contribution reads it.
        val services = AppScenariosServices(registrar.services)
        registrar.route(ScenariosRoute::class, name, ModalWidth.M) { route: ScenariosRoute ->
            ScenariosScreen(route, services)
        }
        // The "scenarios" link targets the list route, so it opens the list and not a single
        // scenario.
        registrar.deepLink(name, PageLink("scenarios", ScenariosRoute))
        registrar.route(ScenarioRoute::class, name, ModalWidth.M) { route: ScenarioRoute ->
            ScenarioScreen(route, services)
        }
        registrar.menuEntry(
            MenuEntry(
                id = "scenarios",
                group = MenuGroup.Tools,
                order = SCENARIOS_ORDER,
                icon = IconName.REPEAT,
                titleKey = StringKeys.navigationScenarios,
                route = ScenariosRoute,
                presentation = SectionPresentation.Modal,
            ),
        )
        // The settings surface takes the raw timeEnvironment alongside the adapted services.
        registrar.settingSurface(ScenarioSettingSurface(services, registrar.services.timeEnvironment))
        // Scheduled-task and calendar views.
        registrar.taskView(
            TaskViewBlock(
                id = "scheduled",
                title = StringKeys.nativeTasksViewScheduled,
                order = SCHEDULED_VIEW_ORDER,
            ) { WithSchedules(services) { ScheduledTasks(it) } },
        )
        // This uses the same WithSchedules wrapper as the scheduled view, and only the inner
        // content and the order differ.
        registrar.taskView(
            TaskViewBlock(
                id = "calendar",
                title = StringKeys.nativeTasksViewCalendar,
                order = CALENDAR_VIEW_ORDER,
            ) { WithSchedules(services) { CalendarTasks(it) } },
        )
    }
}
