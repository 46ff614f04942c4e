/*
 * Gson fills this holder from a response whose "data" array becomes seal records and whose
 * "version" array becomes integers; either list stays null when its key is absent.
 */
package com.syrelin.esealv30.HttpResponse.Pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListPOJO{

    @SerializedName("data")
    @Expose
    private List<TagDetails> data = null;
    @SerializedName("version")
    @Expose
    private List<Integer> version = null;

    public List<TagDetails> getData() {
        return data;
    }

    public List<Integer> getVersion() {
        return version;
    }
}
