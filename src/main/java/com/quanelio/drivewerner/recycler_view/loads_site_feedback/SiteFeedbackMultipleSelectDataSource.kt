package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import com.quanelio.drivewerner.recycler_view.DataSource

/**
 * A question where any number of choices can be checked. selectedIdxes holds the indexes into
 * choices that are checked; id is the template question id.
 */
class SiteFeedbackMultipleSelectDataSource(val title: String, val description: String, val choices: List<String>,
                                           val selectedIdxes: MutableList<Int>, val id: Int) : DataSource() {
    override fun getType() = 7

    fun setSelectedIdx(index: Int, checked: Boolean) {
        if (checked) {
            if (!selectedIdxes.contains(index)) selectedIdxes.add(index)
        } else {
            selectedIdxes.remove(index)
        }
    }
}
