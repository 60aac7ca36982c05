/*
 * Gives the shared open-enum serializer a serial name, the companion's of as the string-to-value
 * mapping and raw as the value-to-string mapping.
 */
package life.lifeos.core.contracts

object RepositoryAgentAccountAssignmentCredentialAccessSerializer : OpenEnumSerializer<RepositoryAgentAccountAssignmentCredentialAccess>(
    "RepositoryAgentAccountAssignmentCredentialAccess",
    RepositoryAgentAccountAssignmentCredentialAccess.Companion::of,
    RepositoryAgentAccountAssignmentCredentialAccess::raw,
)
