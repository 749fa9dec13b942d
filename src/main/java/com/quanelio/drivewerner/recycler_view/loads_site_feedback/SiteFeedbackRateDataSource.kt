package com.quanelio.drivewerner.recycler_view.loads_site_feedback

import com.quanelio.drivewerner.recycler_view.DataSource

/**
 * A range question answered with a rating bar; id is the template question id.
 */
class SiteFeedbackRateDataSource(val title: String, val description: String, var rating: Float, val id: Int) : DataSource() {
    override fun getType() = 2
}
