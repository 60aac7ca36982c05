package life.lifeos.core.navigation

import kotlin.reflect.KClass

/**
 * Registry of `Route -> Output` mappings, keyed by the concrete
 * Route class. Each Route class has at most one builder and owner.
 */
class RouteTable<Output> {
    /**
     * Keys are exact classes, so a subclass instance never reaches a builder registered for its
     * parent.
     */
    private val builders: MutableMap<KClass<out Route>, (Route) -> Output?> = mutableMapOf()
    private val names: MutableMap<KClass<out Route>, String> = mutableMapOf()

    /**
     * Returned by [register]. `Added` is the success case;
     * `Duplicate(existing)` reports the previously-registered owner.
     */
    sealed interface Registration {
        data object Added : Registration
        data class Duplicate(val existing: String) : Registration
    }

    /**
     * Registers a builder for `type`. If `type` is already registered,
     * nothing changes and the existing owner is returned in
     * [Registration.Duplicate].
     */
    fun <R : Route> register(
        type: KClass<R>,
        owner: String,
        build: (R) -> Output,
    ): Registration {
        // First registration wins; a duplicate leaves both the builder and the owner untouched.
        names[type]?.let { existing ->
            return Registration.Duplicate(existing)
        }
        // names also serves as the registered check above, so it is written together with
        // builders.
        names[type] = owner
        // Wraps the typed builder for storage; a non-matching route yields null instead of a cast
        // failure.
        builders[type] = { route ->
            if (type.java.isInstance(route)) build(type.java.cast(route)) else null
        }
        return Registration.Added
    }

    /**
     * Resolves `route` via its concrete subclass. Returns null if no
     * builder is registered for that subclass.
     */
    fun resolve(route: Route): Output? = builders[route::class]?.invoke(route)

    /** Returns the owner registered for the route's concrete class, or null. */
    fun owner(route: Route): String? = names[route::class]
}
