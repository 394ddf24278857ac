/*
 * Emits the card body for one appointment: a column node with 16 dp padding whose children are
 * spaced 8 dp apart and aligned to the start edge. The column's node is created on first
 * composition and reused afterwards. Its measure policy, composition locals, key hash and modifier
 * are pushed through an Updater. Inside, text lines show the start time and length, the title, the
 * proceeding when it has non-blank text, and a completed label. A FlowRow of the row's buttons,
 * built by PlannerRowActions, follows them. The state holders the card receives are passed on
 * unchanged to those buttons.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentCompositeKeyHashCode
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize as materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class PlannerRowCard(
    private val row: Appointment,
    private val scope: CoroutineScope,
    private val store: SecureStore,
    private val busy: MutableState<Boolean>,
    private val edit: MutableState<Appointment?>,
    private val rows: MutableState<List<Appointment>>,
    private val loaded: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val deleting: MutableState<Appointment?>,
) : (ColumnScope, Composer, Int) -> Unit {
    /**
     * Invoked as the content of a column-scoped container. As in PlannerRowActions, the change
     * bits decide whether the body runs or the group is skipped.
     */
    override fun invoke(column: ColumnScope, composer: Composer, changed: Int) {
        sourceInformation(composer, "C171@11979L919:MainActivity.kt#cene77")
        if (composer.shouldExecute((changed and 17 != 16), changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1750083245,
                    changed,
                    -1,
                    "ru.lorrotor.investigator.mobile.PlannerScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:171)",
                )
            }
            // Column layout node, emitted inline.
            sourceInformationMarkerStart(
                composer,
                1341605231,
                "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo",
            )
            // The measure policy stacks children vertically with 8 dp gaps and start alignment. It
            // is computed before the node so that it can be set on the node.
            val policy = columnMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.Start, composer, 6)
            sourceInformationMarkerStart(
                composer,
                -1159599143,
                "CC(Layout)N(content,modifier,measurePolicy)81@3355L27,84@3521L415:Layout.kt#80mrfh",
            )
            // The composite key hash identifies this position in the composition and is stored on
            // the node.
            val hashCode = currentCompositeKeyHashCode(composer, 0).hashCode()
            val localMap = composer.currentCompositionLocalMap
            // The padding modifier is resolved against this composer before it is attached to the
            // node.
            val materialized = composer.materializeModifier(Modifier.padding(16.dp))
            sourceInformationMarkerStart(
                composer,
                -553112988,
                "CC(ReusableComposeNode)N(factory,update,content)410@16216L9:Composables.kt#9igjgp",
            )
            // invalidApplier is called when the applier check fails, before any node is started.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            // startReusableNode must be matched by endNode. Everything emitted between the two
            // becomes this node's children.
            composer.startReusableNode()
            // A new node is created only while inserting. On recomposition, useNode takes the
            // existing node.
            if (composer.inserting) {
                composer.createNode(ComposeUiNode.Constructor)
            } else {
                composer.useNode()
            }
            // Each set applies its value when the node is new or when the value differs from the
            // last one given.
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(policy, ComposeUiNode.SetMeasurePolicy)
            updater.set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
            updater.set(hashCode, ComposeUiNode.SetCompositeKeyHash)
            updater.reconcile(ComposeUiNode.ApplyOnDeactivatedNodeAssertion)
            // The modifier is set after the composition locals, so it is applied to a node whose
            // locals are already in place.
            updater.set(materialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            sourceInformationMarkerStart(
                composer,
                1938093678,
                "C172@12160L11,172@12084L98,173@12242L10,173@12207L58,176@12485L391,176@12427L449:MainActivity.kt#cene77",
            )
            // The first line shows the time-of-day part of start and the length in minutes, joined
            // by a middle dot, in the theme's secondary color.
            Text(
                text = "${row.start.toLocalTime()} · ${row.minutes} мин.",
                color = { MaterialTheme.colorScheme.secondary },
                composer = composer,
                changed = 0,
                changed1 = 0,
                default = 262138,
            )
            // The title line uses the theme's titleMedium style.
            Text(
                text = row.title,
                style = { MaterialTheme.typography.titleMedium },
                composer = composer,
                changed = 0,
                changed1 = 0,
                default = 131070,
            )
            // isNotBlank hides the proceeding line for empty or whitespace-only text.
            if (row.proceeding.isNotBlank()) {
                composer.startReplaceGroup(-1877136655)
                sourceInformation(composer, "174@12322L20")
                Text(
                    text = row.proceeding,
                    composer = composer,
                    changed = 0,
                    changed1 = 0,
                    default = 262142,
                )
            } else {
                // Each optional line uses two group keys, one per branch, so showing or hiding a
                // line does not confuse the slots of the lines after it.
                composer.startReplaceGroup(1938325061)
            }
            composer.endReplaceGroup()
            // The fixed label appears only on completed rows. PlannerRowActions hides the Complete
            // button for those same rows.
            if (row.completed) {
                composer.startReplaceGroup(-1877134642)
                sourceInformation(composer, "175@12385L17")
                Text(
                    text = "Выполнено",
                    composer = composer,
                    changed = 6,
                    changed1 = 0,
                    default = 262142,
                )
            } else {
                composer.startReplaceGroup(1938384581)
            }
            composer.endReplaceGroup()
            // A new PlannerRowActions is built on each pass. rememberComposableLambda keeps one
            // lambda in a slot and updates its block, so FlowRow keeps receiving the same lambda
            // object.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                content = rememberComposableLambda(
                    -506394344,
                    true,
                    PlannerRowActions(
                        row = row,
                        scope = scope,
                        store = store,
                        busy = busy,
                        edit = edit,
                        rows = rows,
                        loaded = loaded,
                        error = error,
                        deleting = deleting,
                    ),
                    composer,
                    54,
                ),
                composer = composer,
                changed = 1572912,
                default = 61,
            )
            // The two inner markers close first, then endNode closes the column node, then the
            // three outer markers close in the reverse order of their opening.
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // A skipped card keeps its previous node and children untouched.
            composer.skipToGroupEnd()
        }
    }
}
