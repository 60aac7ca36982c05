package life.lifeos.core.callmedia

/**
 * Captures the outcome of a call into native code. A [VirtualMachineError]
 * propagates; any other exception or error becomes a failure.
 */
internal inline fun <T> nativeOutcome(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (fatal: VirtualMachineError) {
    throw fatal
} catch (failure: Exception) {
    Result.failure(failure)
} catch (error: Error) {
    Result.failure(error)
}

/** A teardown step that releases a native resource, surfacing any failure as "native_release_failed". */
internal fun nativeStep(name: String, action: () -> Unit) = TeardownStep(name) {
    // The native failure is kept as the cause.
    nativeOutcome(action).getOrElse { throw IllegalStateException("native_release_failed", it) }
}
