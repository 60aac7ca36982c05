/*
 * Returns null for any item passed in, so every item gets the same value.
 */
package life.lifeos.feature.mail.thread

private object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
