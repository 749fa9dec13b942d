package com.quanelio.drivewerner.model.reference_library;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reference documents response
 * <p>
 * - used for displaying all reference library documents by section
 */

public class ReferenceLibraryResponse {

    private static final String ATTR_NAME = "name";
    private static final String ATTR_NUMBER_OF_DOCUMENTS = "numberOfDocuments";
    private static final String ATTR_SECTION_ID = "sectionId";

    /**
     * Three parallel lists in which index i of each describes the same section, so replace or
     * reorder them together.
     */
    private List<String> sectionList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    private List<String> numberOfDocumentsList = new ArrayList<>();

    /**
     * An empty array leaves all three lists empty.
     */
    public ReferenceLibraryResponse(JSONArray jsonArray) {

        // go through each json object to get important info
        for (int index = 0; index < jsonArray.length(); index++) {
            JSONObject obj = jsonArray.optJSONObject(index);

            // add each section name to proper list
            String section = obj.optString(ATTR_SECTION_ID);
            sectionList.add(section);

            // add each name to proper list
            String name = obj.optString(ATTR_NAME);
            nameList.add(name);

            // add each number of reference docs to proper list
            String numberOfReferenceDocuments = obj.optString(ATTR_NUMBER_OF_DOCUMENTS);
            // The count is stored as text, for example "12", and is never parsed to a number.
            numberOfDocumentsList.add(numberOfReferenceDocuments);
        }

    }


    //getters
    public List<String> getNameList() {
        return nameList;
    }

    public List<String> getNumberOfDocumentsList() {
        return numberOfDocumentsList;
    }

    public List<String> getSectionList() {
        return sectionList;
    }


    //setters


    public void setNameList(List<String> nameList) {
        this.nameList = nameList;
    }

    public void setNumberOfDocumentsList(List<String> numberOfDocumentsList) {
        this.numberOfDocumentsList = numberOfDocumentsList;
    }

    public void setSectionList(List<String> sectionList) {
        this.sectionList = sectionList;
    }
}
