/*
 * Serializable value pairing an id with a list of Text entries.
 */
package com.pelnovel.traveller.bean.notes;

import java.io.Serializable;
import java.util.List;

public class Tip implements Serializable{
    private List<Text> texts;
    private int id;
}
