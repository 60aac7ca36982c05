/*
 * Passes six placeholder menu entries to a FeatureRegistrar: three in the Tools group with orders
 * 40, 50 and 60, and three in the Settings group with orders 10, 20 and 30. register forwards them
 * one by one in list order, and the same list stays readable inside the module through
 * soonEntries.
 */
package life.lifeos.feature.webscreens

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.strings.StringKeys

/**
 * webScreens 特性的 FeatureModule，将本特性的 soon 占位菜单项登记到 registrar。
 */
public object WebScreensFeatureModule : FeatureModule {
    override val name: String = "WebScreens"

    override fun register(registrar: FeatureRegistrar) {
        // Each call forwards the same prebuilt entries, so registering this module twice hands the
        // registrar the same ids again.
        soonEntries.forEach(registrar::menuEntry)
    }

    /**
     * Built during object initialization, which finishes before register can be called, so the
     * list is never seen empty; all six ids are distinct.
     */
    internal val soonEntries: List<MenuEntry> = listOf(
        MenuEntry.soon(
            id = "wiki",
            titleKey = StringKeys.nativeNavigationKnowledgeBase,
            group = MenuGroup.Tools,
            order = 40,
            icon = IconName.BOOK,
        ),
        MenuEntry.soon(
            id = "memory",
            titleKey = StringKeys.navigationMemory,
            group = MenuGroup.Tools,
            order = 50,
            icon = IconName.BRAIN,
        ),
        MenuEntry.soon(
            id = "voice",
            titleKey = StringKeys.navigationVoice,
            group = MenuGroup.Tools,
            order = 60,
            icon = IconName.MICROPHONE,
        ),
        MenuEntry.soon(
            id = "ai-key",
            titleKey = StringKeys.navigationAiKey,
            group = MenuGroup.Settings,
            order = 10,
            icon = IconName.KEY,
        ),
        MenuEntry.soon(
            id = "devices",
            titleKey = StringKeys.navigationDevices,
            group = MenuGroup.Settings,
            order = 20,
            icon = IconName.DEVICE_PHONE,
        ),
        MenuEntry.soon(
            id = "revival",
            titleKey = StringKeys.navigationRevival,
            group = MenuGroup.Settings,
            order = 30,
            icon = IconName.LIFEBUOY,
        ),
    )
}
