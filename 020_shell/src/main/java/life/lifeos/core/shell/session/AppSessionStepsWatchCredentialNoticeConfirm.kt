/*
 * Wraps Notices as a plain (StringKey) -> Unit function; each call passes its key to
 * notices.confirm.
 */
package life.lifeos.core.shell.session

import life.lifeos.core.featurekit.Notices
import life.lifeos.core.strings.StringKey

class AppSessionStepsWatchCredentialNoticeConfirm(private val notices: Notices) : (StringKey) -> Unit {
    override fun invoke(key: StringKey) {
        notices.confirm(key)
    }
}
