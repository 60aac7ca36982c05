/*
 * Models a refresh's three outcomes: a newly issued session, a rejection with its API failure, or
 * an unrecoverable credential.
 */
package life.lifeos.core.session

import life.lifeos.core.contracts.ApiFailure

internal sealed interface RefreshAnswer {
    data class Issued(val issued: IssuedSession) : RefreshAnswer

    data class Rejected(val failure: ApiFailure) : RefreshAnswer

    data class Unrecoverable(val credential: String) : RefreshAnswer {
        /**
         * Printing this answer shows only its kind, never the credential.
         */
        override fun toString(): String = "Unrecoverable"
    }
}
