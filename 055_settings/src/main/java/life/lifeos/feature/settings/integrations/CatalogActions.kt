package life.lifeos.feature.settings.integrations

/** Callbacks of the catalog list. */
class CatalogActions(
    val open: (String) -> Unit,
    val agent: (String) -> Unit,
    val connect: () -> Unit,
)
