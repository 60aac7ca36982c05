package life.lifeos.core.shell

/** The platform's upgrade route. */
interface UpgradeRoute {
    fun open(): Boolean
}
