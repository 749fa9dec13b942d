/*
 * Flattens a JSON array of sections into one ordered row list for display. Each section adds a
 * header row, then one row per document, or a single hint row when it has no documents.
 */
package com.quanelio.drivewerner.model.reference_library;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReferenceLibraryDetailResponse {

    private List<ReferenceLibraryDetailItem> items = new ArrayList<>();

    public ReferenceLibraryDetailResponse(JSONArray jsonArray) {

        // Each element must be a JSON object with a documents array; otherwise obj or docJsonArray
        // is null and the loop throws NullPointerException.
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject obj = jsonArray.optJSONObject(index);

            String name = obj.optString("name");

            // add folder title
            ReferenceLibraryDetailItem item = new ReferenceLibraryDetailItem(name, ReferenceLibraryDetailItem.ROW_TYPE_FIRST_HEADER);
            items.add(item);

            // add each reference
            JSONArray docJsonArray = obj.optJSONArray("documents");

            for (int number = 0; number < docJsonArray.length(); number++) {
                // obj is reused for the document, which is fine because the section name was
                // already read and the outer object is no longer needed.
                obj = docJsonArray.optJSONObject(number);

                String referenceName = obj.optString("referenceName");
                String link = obj.optString("link");
                String fileType = obj.optString("fileType");
                String fileSize = obj.optString("fileSize");
                String updatedDate = obj.optString("updatedDate");

                item = new ReferenceLibraryDetailItem(referenceName, link, fileType, fileSize, updatedDate);
                items.add(item);
            }

            // add a hint saying that there are no files to show for this section
            if (docJsonArray.length() == 0) {
                // A section with no documents yields two rows, its header and this hint; a section
                // with two documents yields three rows and no hint.
                items.add(new ReferenceLibraryDetailItem("There are currently no active documents to show for this section.", ReferenceLibraryDetailItem.ROW_TYPE_HINT));
            }
        }
    }


    //getters


    public List<ReferenceLibraryDetailItem> getItems() {
        return items;
    }


    //setters


    public void setItems(List<ReferenceLibraryDetailItem> items) {
        this.items = items;
    }

}
