/*
 * Draws one planner row. It takes the appointment at the given index and places its card content
 * inside a full-width Card with 20 dp rounded corners. It also hands on the shared state holders,
 * so the card can edit, delete and persist appointments.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class PlannerItemContent(
    private val items: List<Appointment>,
    private val scope: CoroutineScope,
    private val store: SecureStore,
    private val busy: MutableState<Boolean>,
    private val edit: MutableState<Appointment?>,
    private val rows: MutableState<List<Appointment>>,
    private val loaded: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val deleting: MutableState<Appointment?>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must fall within items, the list captured when this object was built, or this
        // throws.
        val appointment = items[index]
        Card(
            Modifier.fillMaxWidth(),
            RoundedCornerShape(20.dp)
        ) {
            PlannerAppointmentCardContent(appointment, scope, store, busy, edit, rows, loaded, error, deleting)
        }
    }
}
