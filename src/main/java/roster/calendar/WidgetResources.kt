package roster.calendar

import pro.jalrevel.roster.R

/**
 * The row layout of the upcoming events list.
 */
object WidgetLayouts {
    val eventItem = R.layout.widget_event_item
}

/**
 * The views of that row: its root, title and time.
 */
object WidgetIds {
    val eventItem = R.id.event_item
    val eventTitle = R.id.event_title
    val eventTime = R.id.event_time
}
