package com.vellaria.transflodocscan.ui.activities.uploads;

import com.vellaria.transflodocscan.data.model.helpers.BatchHelper;

/**
 * This interface defines the common methods that a fragment that requires specific actions to a
 * {@link BatchHelper} should implement.
 */
public interface UploadsFragment {
    /**
     * Returns the corresponding {@link BatchHelper} that matches the ID received. If no batch
     * matches the ID the return value will be NULL.
     *
     * @param batchId A valid unique identifier to identify a batch.
     *
     * @return Returns the corresponding {@link BatchHelper} that matches the ID received, null if
     * no batch matches.
     */
    public BatchHelper getBatch(String batchId);

    /**
     * Replace the current batch data with the one received in this method.
     *
     * @param batchHelper A valid instance of {@link BatchHelper} with the data that needs to be
     *                       updated.
     */
    public void setBatch(BatchHelper batchHelper);

    /**
     * Checks if this fragment has information about any batch in it.
     *
     * @return True if the fragment currently has any data associated with it, false otherwise.
     */
    public boolean hasData();
}
