/*
 * Emits the action buttons of one appointment row inside a FlowRow: Edit, then Complete only while
 * the row is not completed, then Delete. Each button's click handler is kept in a composer slot.
 * It is rebuilt only when its keys change or the slot is still empty, so recompositions reuse the
 * same handler objects. All three buttons are disabled while busy holds true. Because busy.value
 * is read here, a change to it recomposes this block. Slots are read in a fixed order, so the
 * handler blocks must stay in this sequence.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlinx.coroutines.CoroutineScope

internal class PlannerRowActions(
    private val row: Appointment,
    private val scope: CoroutineScope,
    private val store: SecureStore,
    private val busy: MutableState<Boolean>,
    private val edit: MutableState<Appointment?>,
    private val rows: MutableState<List<Appointment>>,
    private val loaded: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val deleting: MutableState<Appointment?>,
) : (FlowRowScope, Composer, Int) -> Unit {
    /**
     * Runs as the FlowRow content. changed carries the caller's change bits and drives the skip
     * decision below.
     */
    override fun invoke(flow: FlowRowScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C177@12548L10,177@12515L65,179@12815L14,179@12782L68:MainActivity.kt#cene77")
        // The first argument is (changed and 17) != 16: changed = 16 gives false, and changed = 0
        // gives true. When the composer decides not to execute, the else branch skips the group
        // and keeps the buttons from last time.
        if (composer.shouldExecute((changed and 17 != 16), changed and 1)) {
            // Tracing calls happen only while a trace is recording. Each start is matched by the
            // traceEventEnd at the end of the body.
            if (isTraceInProgress()) {
                traceEventStart(
                    -506394344,
                    changed,
                    -1,
                    "ru.lorrotor.investigator.mobile.PlannerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:177)",
                )
            }
            // Click handlers are remembered and rebuilt only when their keys change.
            sourceInformationMarkerStart(composer, -1313658110, "CC(remember):MainActivity.kt#9igjgp")
            // Only a different row instance forces a new EditRowAction. A new edit holder on its
            // own keeps the old handler.
            val editKeysChanged = composer.changedInstance(row)
            var onEdit = composer.rememberedValue()
            // Composer.Empty means this slot has never been filled, as on first composition.
            if (editKeysChanged || onEdit === Composer.Empty) {
                onEdit = EditRowAction(row, edit)
                composer.updateRememberedValue(onEdit)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            TextButton(
                onClick = onEdit as () -> Unit,
                enabled = !busy.value,
                content = MainActivityLabels.edit,
                composer = composer,
                changed = 805306368,
                default = 506,
            )
            // The Complete button lives in its own replace group. Flipping completed then adds or
            // drops its remembered handler without shifting the Delete slot that follows.
            if (!row.completed) {
                composer.startReplaceGroup(-2068612819)
                sourceInformation(composer, "178@12661L72,178@12628L125")
                sourceInformationMarkerStart(composer, -1313654432, "CC(remember):MainActivity.kt#9igjgp")
                // The code uses or, not ||, so that all three changedInstance calls run. Each call
                // records its current value, even when an earlier one already reports a change.
                val completeKeysChanged = composer.changedInstance(scope) or
                    composer.changedInstance(store) or
                    composer.changedInstance(row)
                var onComplete = composer.rememberedValue()
                // Only scope, store and row are checked. A new rows, busy, loaded or error holder
                // on its own does not rebuild the action.
                if (completeKeysChanged || onComplete === Composer.Empty) {
                    onComplete = CompleteRowAction(
                        rows = rows,
                        row = row,
                        scope = scope,
                        busy = busy,
                        loaded = loaded,
                        store = store,
                        error = error,
                    )
                    composer.updateRememberedValue(onComplete)
                }
                sourceInformationMarkerEnd(composer)
                @Suppress("UNCHECKED_CAST")
                TextButton(
                    onClick = onComplete as () -> Unit,
                    enabled = !busy.value,
                    content = MainActivityLabels.complete,
                    composer = composer,
                    changed = 805306368,
                    default = 506,
                )
            } else {
                // The completed branch opens an empty group under a different key, so the composer
                // can tell the two branches apart. Both branches close at the endReplaceGroup
                // below.
                composer.startReplaceGroup(-2068492694)
            }
            composer.endReplaceGroup()
            sourceInformationMarkerStart(composer, -1313649562, "CC(remember):MainActivity.kt#9igjgp")
            // Delete is rebuilt on the same rule as Edit: a new row instance or an empty slot.
            val deleteKeysChanged = composer.changedInstance(row)
            var onDelete = composer.rememberedValue()
            if (deleteKeysChanged || onDelete === Composer.Empty) {
                onDelete = DeleteRowAction(row, deleting)
                composer.updateRememberedValue(onDelete)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            TextButton(
                onClick = onDelete as () -> Unit,
                enabled = !busy.value,
                content = MainActivityLabels.delete,
                composer = composer,
                changed = 805306368,
                default = 506,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping reuses everything emitted last time for this group.
            composer.skipToGroupEnd()
        }
    }
}
