package com.vellaria.transflodocscan.api.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The user and recipients the app registers with the scan service. A configuration is valid when
 * it names an e-mail and at least one recipient.
 */
public class PTCConfiguration {

    private String email;
    private String phone;
    private String firstName;
    private String lastName;
    private List<PTCRecipient> recipients = new ArrayList<>();

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<PTCRecipient> getRecipients() {
        return recipients;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void addRecipient(PTCRecipient recipient) {
        recipients.add(recipient);
    }

    public boolean isValid() {
        return email != null && !email.isEmpty() && !recipients.isEmpty();
    }
}
