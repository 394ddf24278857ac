package ru.lorrotor.investigator.mobile

/**
 * Maps every input to null, whatever its value.
 */
object PlannerNullKey : (Any) -> Void? {
    override operator fun invoke(value: Any) = null
}
