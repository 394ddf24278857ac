/*
 * Maps a list index to the key that key computes for the appointment at that index. An
 * out-of-range index throws.
 */
package ru.lorrotor.investigator.mobile

class PlannerItemKey(
    private val key: (Appointment) -> Any,
    private val items: List<Appointment>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any =
        key.invoke(
            items[index],
        )
}
