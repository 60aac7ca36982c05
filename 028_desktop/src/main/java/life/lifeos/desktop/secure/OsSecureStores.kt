package life.lifeos.desktop.secure

import java.nio.file.Path

import life.lifeos.core.featurekit.SecureStores
import life.lifeos.core.observability.Logger
import life.lifeos.core.session.SecureStore
import life.lifeos.desktop.host.DesktopOs

/**
 * The operating-system credential store, chosen by host identity: Windows gets DPAPI sealing in a
 * properties file ([DpapiSecureStore]), Linux gets the user's login keyring
 * ([KeyringSecureStore]).
 *
 * The probe proves usability before a backend is chosen: DPAPI seals a test byte, and the keyring
 * must answer a lookup. When no backend is usable, each open logs the reason and hands out a
 * [VolatileSecureStore], so session content then lives only for the lifetime of this process.
 *
 * @property probe chooses the backend; evaluated once, on the first [open].
 */
class OsSecureStores(
    private val probe: () -> SecretBackend,
) : SecureStores {
    companion object {
        /**
         * This store value is used only by the probe's lookup. A miss under it still proves the
         * keyring answers.
         */
        private const val PROBE = "probe"

        /** The stores for [os]; the backend probe runs lazily on the first [open]. */
        fun of(
            os: DesktopOs,
            application: KeyringApplication,
            secrets: Path,
        ): OsSecureStores =
            OsSecureStores {
                when (os) {
                    DesktopOs.Windows -> {
                        val protection = WindowsDataProtection(application.id.encodeToByteArray())
                        try {
                            // Sealing a test byte proves DPAPI works before it is chosen.
                            protection.protect(byteArrayOf(1))
                            // Every alias shares the one protection and gets its own file, for
                            // example alias "session" gives secrets/session.properties.
                            SecretBackend.Ready { alias, logger -> DpapiSecureStore(secrets.resolve("$alias.properties"), protection, alias, logger) }
                        } catch (error: UnsatisfiedLinkError) {
                            // A native library that fails to load raises an Error, not a
                            // RuntimeException, so it needs its own catch.
                            SecretBackend.Missing("dpapi_unloadable")
                        } catch (unavailable: RuntimeException) {
                            SecretBackend.Missing("dpapi_refused: ${unavailable.message}")
                        }
                    }

                    DesktopOs.Linux -> {
                        val service =
                            try {
                                // The schema name comes from the application id, for example id
                                // "app" gives "app.Secret".
                                Libsecret.load(application.id + ".Secret")
                            } catch (error: UnsatisfiedLinkError) {
                                // libsecret or glib could not be loaded.
                                return@OsSecureStores SecretBackend.Missing("libsecret_missing")
                            }
                        // A lookup that finds nothing returns null without error, so an empty
                        // keyring still passes. Only a SecretServiceException marks it
                        // unavailable.
                        try {
                            // The probe only reads; it writes nothing to the keyring.
                            service.lookup(
                                attributes = mapOf(
                                    KeyringSecureStore.ATTRIBUTE_APPLICATION to application.id,
                                    KeyringSecureStore.ATTRIBUTE_STORE to PROBE,
                                ),
                            )
                            // All stores share this one Libsecret instance, whose calls are
                            // serialized.
                            SecretBackend.Ready { alias, logger -> KeyringSecureStore(service, application, alias, logger) }
                        } catch (refused: SecretServiceException) {
                            SecretBackend.Missing("secret_service_unavailable: ${refused.reason}")
                        }
                    }

                    DesktopOs.Developer -> {
                        // Developer hosts never use an OS vault, so every store opened there is
                        // volatile.
                        SecretBackend.Missing("os_vault_unsupported")
                    }
                }
            }
    }

    // The probe runs once, on the first open.
    private val backend by lazy(probe)

    /**
     * If the probe throws something it does not catch, lazy keeps no value and runs the probe
     * again on the next open.
     */
    override fun open(
        alias: String,
        logger: Logger,
    ): SecureStore =
        when (val chosen = backend) {
            is SecretBackend.Ready -> {
                chosen.open(alias, logger)
            }

            is SecretBackend.Missing -> {
                logger.warning(
                    name = "secure_store_volatile",
                    fields = mapOf("store" to alias, "reason" to chosen.reason),
                )
                // A new instance is handed out on every open, each preceded by its own warning.
                VolatileSecureStore()
            }
        }
}
