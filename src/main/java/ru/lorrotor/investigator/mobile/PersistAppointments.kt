package ru.lorrotor.investigator.mobile

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Suspending, so it must be called from a coroutine. The whole list goes to one write.
 */
private suspend fun persistAppointments(store: SecureStore, next: List<Appointment>) {
    store.write(next)
}

/**
 * Writes next on Dispatchers.IO and shows it only once written. Nothing happens unless the list
 * was loaded, so a list that failed to read is never overwritten; on failure rows stay and error
 * says so.
 */
internal fun persist(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    loaded: MutableState<Boolean>,
    store: SecureStore,
    rows: MutableState<List<Appointment>>,
    error: MutableState<String?>,
    next: List<Appointment>,
) {
    if (!loaded.value) return
    busy.value = true
    scope.launch {
        try {
            withContext(Dispatchers.IO) { persistAppointments(store, next) }
            rows.value = next
            error.value = null
        } catch (_: Exception) {
            error.value = "Не удалось сохранить. Предыдущие записи сохранены."
        } finally {
            busy.value = false
        }
    }
}
