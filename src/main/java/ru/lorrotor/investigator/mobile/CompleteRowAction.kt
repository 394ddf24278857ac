/*
 * Click handler that marks one appointment completed. Each call rebuilds the list from rows.value
 * at that moment and passes the result, with the scope and the state holders, to persist.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class CompleteRowAction(
    private val rows: MutableState<List<Appointment>>,
    private val row: Appointment,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val loaded: MutableState<Boolean>,
    private val store: SecureStore,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() =
        persist(
            scope = scope,
            busy = busy,
            loaded = loaded,
            store = store,
            rows = rows,
            error = error,
            next = rows.value.map { item: Appointment ->
                if (item.id == row.id) {
                    item.copy(completed = true)
                } else {
                    item
                }
            },
        )
}
