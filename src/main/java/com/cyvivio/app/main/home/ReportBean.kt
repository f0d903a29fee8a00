package com.cyvivio.app.main.home

/**
 * One line of the daily report banner: the report's day and its title.
 */
data class ReportBean(val calendarTime: String, val title: String)
