/*
 * Holds the bank account and insurer, set and then nested in the body that setGeneralProfile
 * sends. It has no getters, so only Gson reads the fields back.
 */
package com.quatador.stardrive.Data.Model;

/**
 * The user's general profile: bank and insurance company.
 */
public class BaselineGeneralProfileResponse {

    private String bankAccount;
    private String insuranceCompany;

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }
}
