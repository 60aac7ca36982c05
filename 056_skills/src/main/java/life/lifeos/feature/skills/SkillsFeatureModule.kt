/*
 * Registers the skills feature. It builds one SkillsCatalogStore that is shared by the list and
 * detail routes and by the setting surface. It also adds a "skills" deep link and a Tools menu
 * entry that opens the list as a modal.
 */
package life.lifeos.feature.skills

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.MenuMetadata
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.navigation.PageLink
import life.lifeos.core.navigation.SkillRoute
import life.lifeos.core.navigation.SkillsRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.skills.artifact.SkillSettingSurface

object SkillsFeatureModule : FeatureModule {
  override val name = "Skills"

  private const val SKILLS_ORDER = 0

  override fun register(registrar: FeatureRegistrar) {
    // This one store backs both screens and the setting surface, so they all see the same catalog
    // state.
    val store = SkillsCatalogStore(AppSkillsServices(registrar.services))
    // Resets the shared store before sign-out.
    registrar.services.beforeSignOut { store.reset() }
    registrar.route<SkillsRoute>(name, ModalWidth.M) {
      SkillsScreen(store)
    }
    // A "skills" page link resolves to the catalog list route.
    registrar.deepLink(name, PageLink("skills", SkillsRoute))
    // The detail screen reads the skill id from the route and uses the same store.
    registrar.route<SkillRoute>(name, ModalWidth.M) { route: SkillRoute ->
      SkillScreen(route.skillId, store)
    }
    registrar.menuEntry(
      MenuEntry(
        id = "skills",
        group = MenuGroup.Tools,
        order = SKILLS_ORDER,
        icon = IconName.SKILLS,
        titleKey = StringKeys.navigationSkills,
        route = SkillsRoute,
        presentation = SectionPresentation.Modal,
        metadata = MenuMetadata(),
      ),
    )
    registrar.settingSurface(SkillSettingSurface(store))
  }
}
