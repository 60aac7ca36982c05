/*
 * Wires the contacts feature into the registrar, passing the module name as owner for both routes
 * and the deep link. Both screens open as medium-width cards. The add screen receives the route
 * instance it was opened with, while the list screen ignores it. URL handling is delegated to
 * ContactsLink.route, which yields null for URIs it does not claim.
 */
package life.lifeos.feature.contacts

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.MenuGroup
import life.lifeos.core.featurekit.SectionPresentation
import life.lifeos.core.navigation.AddContactRoute
import life.lifeos.core.navigation.ContactsRoute
import life.lifeos.core.strings.StringKeys

/** Registers the contacts screens, deep link and menu entry. */
public object ContactsFeatureModule : FeatureModule {
    override val name: String = "Contacts"

    override fun register(registrar: FeatureRegistrar) {
        registrar.route<ContactsRoute>(owner = name, card = ModalWidth.M) { ContactsScreen() }
        registrar.route<AddContactRoute>(owner = name, card = ModalWidth.M) { AddContactScreen(it) }
        registrar.deepLink(name, ContactsLink::route)
        // The menu entry opens the list route as a modal section in the primary group.
        registrar.menuEntry(
            MenuEntry(
                "contacts",
                MenuGroup.Primary,
                10,
                IconName.GROUP,
                StringKeys.navigationContacts,
                ContactsRoute,
                SectionPresentation.Modal,
            ),
        )
    }
}
