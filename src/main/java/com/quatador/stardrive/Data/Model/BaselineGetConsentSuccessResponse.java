package com.quatador.stardrive.Data.Model;

import com.google.gson.annotations.SerializedName;

/**
 * A document (FAQ, confidentiality, rules) in HTML per culture.
 */
public class BaselineGetConsentSuccessResponse {

    private Document document;

    public Document getDocument() {
        return document;
    }

    public static class Document {

        @SerializedName("fr-CA")
        private String frCA;

        public String getFrCA() {
            return frCA;
        }
    }
}
