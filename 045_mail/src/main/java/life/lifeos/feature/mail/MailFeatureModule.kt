package life.lifeos.feature.mail

import java.io.File

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.SettingsBlock
import life.lifeos.core.navigation.MailComposeRoute
import life.lifeos.core.navigation.MailLetterRoute
import life.lifeos.core.navigation.MailThreadRoute
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.feature.mail.compose.MailComposeScreen
import life.lifeos.feature.mail.letter.MailLetterScreen
import life.lifeos.feature.mail.overview.MailOverview
import life.lifeos.feature.mail.settings.MailSettingsBlock
import life.lifeos.feature.mail.source.MailSource
import life.lifeos.feature.mail.store.MailHistory
import life.lifeos.feature.mail.thread.MailThreadScreen

/**
 * Registers the Mail feature: its chat source, settings block, thread, letter and compose routes,
 * the sign-out cleanup and the mail history cache part. One [MailOverview] is shared by the
 * source, the settings block and the compose route.
 */
public object MailFeatureModule : FeatureModule {
    /**
     * This name keys the settings block and all three routes, so renaming it renames all of them
     * together.
     */
    override val name: String = "Mail"

    override fun register(registrar: FeatureRegistrar) {
        // One services bag is built per registration and shared by the source, settings, routes
        // and sign-out step.
        val services = AppMailServices(registrar.services)
        val overview = MailOverview(services)

        // The source gets the same overview instance that the settings block and compose route
        // read.
        registrar.chatSource(MailSource(services, overview))

        // Mail settings in the Messengers section.
        registrar.settingsBlock(
            SettingsBlock(name, SettingsSection.Messengers, order = 2) { MailSettingsBlock(services, overview) },
        )

        registrar.route<MailThreadRoute>(name, ModalWidth.M) { route ->
            MailThreadScreen(services, route)
        }
        registrar.route<MailLetterRoute>(name, ModalWidth.M) { route ->
            MailLetterScreen(services, route)
        }

        // Sign-out clears the cached letters tree.
        services.beforeSignOut { File(services.cacheDirectory, "mail-letters").deleteRecursively() }

        // Mail history joins the caches only when source storage is available.
        registrar.services.sources?.let { fabric -> registrar.services.caches.parts += MailHistory(fabric) }

        // The sender address is the one of the account the route names, if it is known.
        registrar.route<MailComposeRoute>(name, ModalWidth.M) { route ->
            val account = overview.state.value.accounts.firstOrNull { it.id == route.accountId }
            // The account is looked up when the route is built, so an unknown id or an empty
            // account list gives a null sender.
            MailComposeScreen(services, route, from = account?.address)
        }
    }
}
