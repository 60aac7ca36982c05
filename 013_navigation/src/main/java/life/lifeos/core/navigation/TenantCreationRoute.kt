package life.lifeos.core.navigation

/**
 * Экран создания тенанта до входа.
 */
data object TenantCreationRoute : Route
