package life.lifeos.core.sync

import kotlinx.serialization.KSerializer

/**
 * A store that projections read their state from and write it to.
 */
interface ProjectionStore<State> {
    suspend fun read(): State?
    suspend fun write(state: State): Boolean

    suspend fun remove()

    /** Called when the store is opened; does nothing by default. */
    fun opened() {}

    companion object {
        /**
         * Every read, write and remove goes to the same [key] in [cache], encoded with
         * [serializer].
         */
        fun <State> keyed(cache: SnapshotCache, key: String, serializer: KSerializer<State>): ProjectionStore<State> =
            object : ProjectionStore<State> {
                override suspend fun read(): State? = cache.read(serializer, key)

                // The result of the cache write is passed through unchanged.
                override suspend fun write(state: State): Boolean = cache.write(serializer, state, key)

                override suspend fun remove() {
                    cache.remove(key)
                }
            }
    }
}
