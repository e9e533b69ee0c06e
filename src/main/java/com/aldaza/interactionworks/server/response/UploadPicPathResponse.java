/*
 * Parses result into a base_url plus a list of key/token pairs and derives a picture address from
 * the first pair. getFirstKeyToken checks each level of nesting and returns null when result is
 * missing or the upload list is missing or empty. getPicUrl relies on that check, so both return
 * null rather than throw in those cases.
 */
package com.aldaza.interactionworks.server.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UploadPicPathResponse extends ResponseData{
    @SerializedName("result")
    private UploadPathResult result;

    public KeyToken getFirstKeyToken(){
        return result != null && result.keyTokens != null && result.keyTokens.size() > 0
                ? result.keyTokens.get(0) : null;
    }

    public ArrayList<KeyToken> getKeyTokens(){
        return result != null ? result.keyTokens : null;
    }

    public String getPicUrl(){
        String picUrl = null;
        if (getFirstKeyToken() != null){
            picUrl = "http://" + result.baseUrl + "/" + getFirstKeyToken().getKey();
        }
        return picUrl;
    }

    public static class UploadPathResult{
        @SerializedName("uploads")
        private ArrayList<KeyToken> keyTokens;
        @SerializedName("base_url")
        private String baseUrl;
    }

    public static class KeyToken{
        @SerializedName("key")
        private String key;
        @SerializedName("token")
        private String token;

        public String getKey() {
            return key;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "KeyToken{" +
                    "key='" + key + '\'' +
                    ", token='" + token + '\'' +
                    '}';
        }
    }
}
