/*
 * Names a stored account entry and sets its lifetime: session keys are erased by
 * AccountDefaults.end, while account keys remain.
 */
package life.lifeos.core.sync

data class AccountKey(val name: String, val lifetime: Lifetime) {
    enum class Lifetime(val rawValue: String) {
        Session("session"),
        Account("account"),
    }

    companion object {
        fun session(name: String) = AccountKey(name, Lifetime.Session)
        fun account(name: String) = AccountKey(name, Lifetime.Account)
    }
}
