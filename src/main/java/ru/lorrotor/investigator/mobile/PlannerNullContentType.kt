/*
 * Content-type function that returns null for every value it is given.
 */
package ru.lorrotor.investigator.mobile

object PlannerNullContentType : (Any) -> Void? {
    override operator fun invoke(value: Any) = null
}
