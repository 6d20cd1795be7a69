package com.norvelio.quitzilla.widget

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.fillMaxSize

/** The "activate premium" message of both widgets. */
@Composable
fun WidgetNotPremiumState() = WidgetStateColumn(WidgetCommonStatesLambdas.lambda2)

/** The message of a counter widget whose habit no longer exists. */
@Composable
fun WidgetHabitMissingState() = WidgetStateColumn(WidgetCommonStatesLambdas.lambda1)

/** Shown until a widget's first state is stored. */
@Composable
fun WidgetLoadingState() = WidgetStateColumn { CircularProgressIndicator(color = GlanceTheme.colors.primary) }

@Composable
private fun WidgetStateColumn(content: @Composable ColumnScope.() -> Unit) = Column(
    modifier = GlanceModifier.fillMaxSize(),
    verticalAlignment = Alignment.CenterVertically,
    horizontalAlignment = Alignment.CenterHorizontally,
    content = content,
)
