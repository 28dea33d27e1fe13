package com.pelnovel.traveller.bean.notes;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the feed's "records", each record read into a Travel.
 */
public class Travels {

    private List<Travel> list = new ArrayList<Travel>();

    public void pareJSON(JSONArray records) throws JSONException {
        Gson gson = new Gson();
        for (int i = 0; i < records.length(); i++) {
            list.add(gson.fromJson(records.getJSONObject(i).toString(), Travel.class));
        }
    }

    public List<Travel> getList() {
        return list;
    }
}
