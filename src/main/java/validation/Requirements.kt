package validation

/** Throws [error] when [condition] does not hold. */
fun checkRequirement(error: Throwable, condition: () -> Boolean) {
    // The condition is only evaluated here, once per call, and only after the error already
    // exists.
    if (!condition()) throw error
}
