/*
 * Gives OpenEnumSerializer the RepositoryCompleteness name, the of parser and the raw-string
 * getter.
 */
package life.lifeos.core.contracts

public object RepositoryCompletenessSerializer : OpenEnumSerializer<RepositoryCompleteness>(
    "RepositoryCompleteness",
    RepositoryCompleteness::of,
    { it.raw },
)
