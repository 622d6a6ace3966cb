/*
 * Holds back alarm-count rendering while sensor loading is active and renders the held map once
 * loading ends. Visibility is reported as the inverse of the loading flag on each start and end.
 * Without a matching endSensorLoading call, held data is never rendered.
 */
package com.weltabex.easytemp.utils

class AlarmLoadCoordinator(
    private val onRenderAlarms: (Map<String, Int>) -> Unit,
    private val onUpdateAlarmVisibility: (Boolean) -> Unit
) {
    private var pendingAlarms: Map<String, Int>? = null
    private var isSensorLoading = false
    private var alarmDataPending = false
    
    fun startSensorLoading() {
        isSensorLoading = true
        updateAlarmUIState()
    }
    
    fun endSensorLoading() {
        isSensorLoading = false
        updateAlarmUIState()
        
        // Now apply the pending alarm data if available
        if (alarmDataPending && pendingAlarms != null) {
            onRenderAlarms(pendingAlarms!!)
            alarmDataPending = false
            pendingAlarms = null
        }
    }
    
    fun onAlarmsLoaded(alarms: Map<String, Int>) {
        // Loads arriving during sensor loading overwrite one another, so only the last map is
        // rendered at endSensorLoading.
        if (isSensorLoading) {
            // Store the alarm data but don't render it yet
            pendingAlarms = alarms
            alarmDataPending = true
        } else {
            // Safe to render immediately
            onRenderAlarms(alarms)
        }
    }
    
    fun updateAlarmUIState() {
        onUpdateAlarmVisibility(!isSensorLoading)
    }
}
