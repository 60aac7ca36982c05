package life.lifeos.core.shell.ui

/** A current/minimum version pair. */
class UpgradeVersions(
    val current: String,
    val minimum: String,
)
