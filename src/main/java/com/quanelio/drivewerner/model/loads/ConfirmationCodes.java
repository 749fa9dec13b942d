/*
 * Pairs a username, empty by default, with a list of Document results that is empty at
 * construction.
 */
package com.quanelio.drivewerner.model.loads;

import java.util.ArrayList;
import java.util.List;

public class ConfirmationCodes {
    public String username = "";
    public List<Document> results;

    public ConfirmationCodes() {
        results = new ArrayList<>();
    }
}
