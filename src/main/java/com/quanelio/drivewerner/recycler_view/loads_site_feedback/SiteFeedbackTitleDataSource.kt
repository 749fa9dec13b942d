package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import com.quanelio.drivewerner.recycler_view.DataSource

/**
 * A section title row, e.g. "Specific Questions" or "Comments".
 */
class SiteFeedbackTitleDataSource(val title: String) : DataSource() {
    override fun getType() = 4
}
