/*
 * Serializable value holding a namezhcn string and an integer id.
 */
package com.pelnovel.traveller.bean.notes;

import java.io.Serializable;

public class Destination implements Serializable{

    private String namezhcn;
    private int id;
}
