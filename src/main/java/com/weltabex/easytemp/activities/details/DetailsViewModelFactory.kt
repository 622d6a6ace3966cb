package com.weltabex.easytemp.activities.details

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.weltabex.easytemp.database.ChartDatabaseDao

/**
 * Builds the DetailsViewModel that Details and AlarmInfo share, with the chart cache's DAO.
 */
class DetailsViewModelFactory(private val chartDatabaseDao: ChartDatabaseDao) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DetailsViewModel(chartDatabaseDao) as T
    }
}
