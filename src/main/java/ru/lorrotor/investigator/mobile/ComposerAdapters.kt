package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle

// The lowered-form calls of PlannerRowCard and PlannerRowActions pass the composer and the change
// flags by hand. These same-package functions take exactly those parameters and run the real
// composable with the given composer.

/** A cast that checks nothing: a composable lambda reports arity 2 whatever its receiver. */
@Suppress("UNCHECKED_CAST")
private fun <T> Any.erased(): T = this as T

private fun <T> compose(composer: Composer, body: @Composable () -> T): T =
    body.erased<(Composer, Int) -> T>()(composer, 0)

internal fun TextButton(onClick: () -> Unit, enabled: Boolean, content: @Composable RowScope.() -> Unit, composer: Composer, changed: Int, default: Int) =
    compose(composer) { androidx.compose.material3.TextButton(onClick = onClick, enabled = enabled, content = content) }

internal fun Text(text: String, color: @Composable () -> Color, composer: Composer, changed: Int, changed1: Int, default: Int) =
    compose(composer) { androidx.compose.material3.Text(text, color = color()) }

@JvmName("TextStyled")
internal fun Text(text: String, style: @Composable () -> TextStyle, composer: Composer, changed: Int, changed1: Int, default: Int) =
    compose(composer) { androidx.compose.material3.Text(text, style = style()) }

internal fun Text(text: String, composer: Composer, changed: Int, changed1: Int, default: Int) =
    compose(composer) { androidx.compose.material3.Text(text) }

internal fun FlowRow(horizontalArrangement: Arrangement.Horizontal, content: ComposableLambda, composer: Composer, changed: Int, default: Int) =
    compose(composer) {
        androidx.compose.foundation.layout.FlowRow(
            horizontalArrangement = horizontalArrangement,
            content = content.erased<@Composable FlowRowScope.() -> Unit>(),
        )
    }

internal fun rememberComposableLambda(key: Int, tracked: Boolean, block: Any, composer: Composer, changed: Int): ComposableLambda =
    compose(composer) { androidx.compose.runtime.internal.rememberComposableLambda(key, tracked, block) }

internal fun columnMeasurePolicy(verticalArrangement: Arrangement.Vertical, horizontalAlignment: Alignment.Horizontal, composer: Composer, changed: Int): MeasurePolicy =
    compose(composer) { androidx.compose.foundation.layout.columnMeasurePolicy(verticalArrangement, horizontalAlignment) }

internal fun currentCompositeKeyHashCode(composer: Composer, changed: Int) = composer.compositeKeyHashCode
