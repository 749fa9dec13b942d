package com.quanelio.drivewerner.model.register;

import com.quanelio.drivewerner.security.SecurityUtils;

/**
 * The new account's data, filled by RegisterInfoFragment (user, name, phone, question) and
 * RegisterNewPasswordFragment (passwords), and sent by RegisterRequest.
 */
public class RegisterRequestObject {
    private String username;
    private String firstName;
    private String lastName;
    private String areaCode;
    private String phoneNumber;
    private int challengeQuestionID;
    private String challengeQuestionAnswer;
    private String password;
    private String confirmPassword;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Takes the digits-only phone (10 digits once validated) and keeps the first three as the area
     * code and the last seven as the number.
     */
    public void setPhoneNumber(String phone) {
        int split = Math.max(0, phone.length() - 7);
        this.areaCode = phone.substring(0, split);
        this.phoneNumber = phone.substring(split);
    }

    public String getAreaCode() {
        return areaCode;
    }

    /** The seven-digit number without the area code. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getChallengeQuestionID() {
        return challengeQuestionID;
    }

    public void setChallengeQuestionID(int challengeQuestionID) {
        this.challengeQuestionID = challengeQuestionID;
    }

    public void setChallengeQuestionAnswer(String challengeQuestionAnswer) {
        this.challengeQuestionAnswer = challengeQuestionAnswer;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    /** Hashed like Credential.getHashedPassword: salted with the lowercased username. */
    public String getHashedPassword() {
        return SecurityUtils.encryptPassword(password, username.toLowerCase());
    }

    public String getHashedCPassword() {
        return SecurityUtils.encryptPassword(confirmPassword, username.toLowerCase());
    }

    public String getHashedAnswer() {
        return SecurityUtils.encryptAnswer(challengeQuestionAnswer, username);
    }
}
