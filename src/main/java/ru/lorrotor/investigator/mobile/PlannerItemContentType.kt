/*
 * Gives the lazy list the content type for an index by applying contentType to the appointment at
 * that index.
 */
package ru.lorrotor.investigator.mobile

internal class PlannerItemContentType(
    private val contentType: (Appointment) -> Any?,
    private val items: List<Appointment>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
