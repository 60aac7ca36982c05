package life.lifeos.core.callmedia

/** One named release in an ordered, failure-isolated teardown. */
internal class TeardownStep(val name: String, val action: () -> Unit)
