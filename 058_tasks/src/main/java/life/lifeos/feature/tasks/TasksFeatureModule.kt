/*
 * Hands the shell every Tasks entry point through one registrar call. A single AppTasksServices is
 * built from the shell's services, and that one instance is shared by both screens, the artifact
 * renderer and the setting surface, so they all see the same ports.
 */
package life.lifeos.feature.tasks

import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.navigation.PageLink
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.navigation.TasksRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.artifact.TaskArtifactRenderer
import life.lifeos.feature.tasks.artifact.TaskSettingSurface
import life.lifeos.feature.tasks.board.TasksScreen
import life.lifeos.feature.tasks.panel.TaskPanelScreen

/**
 * Tasks as a [FeatureModule]. Owns its routes, its deep link, its artifact renderer, its primary
 * menu entry and its room setting surface.
 */
public object TasksFeatureModule : FeatureModule {

    /**
     * Also passed as the owner key for the routes, the deep link and the artifact renderer, so
     * renaming it renames all of them.
     */
    override val name: String = "Tasks"

    override fun register(registrar: FeatureRegistrar) {
        // Wired here, where the shell hands Tasks its ports; the screens see the interface.
        val services = AppTasksServices(registrar.services)
        registrar.route<TasksRoute>(name, ModalWidth.M) { TasksScreen(it, services) }
        // TasksRoute carries no ids, so this link always opens the board, never a single task.
        registrar.deepLink(name, PageLink(section = "tasks", route = TasksRoute))
        // The route instance reaches the panel as `it`.
        registrar.route<TaskRoute>(name, ModalWidth.M) { TaskPanelScreen(it, services) }
        registrar.artifactRenderer(TaskArtifactRenderer(services), owner = name)
        // Order 20 ranks this entry among the other Primary menu entries.
        registrar.menuEntry(
            MenuEntry(
                id = "tasks",
                group = MenuGroup.Primary,
                order = 20,
                icon = IconName.LIST_CHECKS,
                titleKey = StringKeys.navigationTasks,
                route = TasksRoute,
            ),
        )
        registrar.settingSurface(TaskSettingSurface(services))
    }
}
