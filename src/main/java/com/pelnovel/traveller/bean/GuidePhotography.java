/*
 * Holds one album of a guide: its id, its name and the PelnovelFile pictures in it.
 */
package com.pelnovel.traveller.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A guide's photo album.
 */
public class GuidePhotography implements Serializable {

    Long id;
    String name;
    ArrayList<PelnovelFile> files;

    public ArrayList<PelnovelFile> getFiles() {
        return files;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
