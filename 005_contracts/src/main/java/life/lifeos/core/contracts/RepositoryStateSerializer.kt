package life.lifeos.core.contracts

/** Open-enum serializer for [RepositoryState]. */
public object RepositoryStateSerializer :
  OpenEnumSerializer<RepositoryState>("RepositoryState", RepositoryState.Companion::of, { it.raw })
