/*
 * Holds an upstream message's category, data, sender token and message id for Gson. Callers chain
 * Builder setters in any order, then build copies the four values into a new request that is read
 * through getters.
 */
package com.seldanix.sdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpStreamMessageRequest {

    /**
     * Expose only matters when Gson is built with excludeFieldsWithoutExposeAnnotation; the
     * SerializedName fields below map to the JSON keys from_token and message_id.
     */
    @Expose
    public String category;

    @Expose
    public String data;

    @SerializedName("from_token")
    public String fromToken;

    @SerializedName("message_id")
    public String messageId;

    public String getCategory() {
        return this.category;
    }

    public String getData() {
        return this.data;
    }

    public String getFromToken() {
        return this.fromToken;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public static class Builder {
        public String category;

        public String data;

        public String fromToken;

        public String messageId;

        public Builder withData(String data) {
            this.data = data;
            return this;
        }

        public Builder withFromToken(String from_token) {
            this.fromToken = from_token;
            return this;
        }

        public Builder withMessageId(String message_id) {
            this.messageId = message_id;
            return this;
        }

        public Builder withCategory(String category) {
            this.category = category;
            return this;
        }

        /**
         * Each call makes a fresh request from the builder's current values, so one builder can
         * yield several requests; unset fields stay null.
         */
        public UpStreamMessageRequest build() {
            UpStreamMessageRequest upStreamMessageRequest = new UpStreamMessageRequest();
            upStreamMessageRequest.category = this.category;
            upStreamMessageRequest.data = this.data;
            upStreamMessageRequest.fromToken = this.fromToken;
            upStreamMessageRequest.messageId = this.messageId;
            return upStreamMessageRequest;
        }
    }

}
