package com.pelnovel.traveller.bean.notes;

/**
 * Kind of a feel: value 1 like, 2 dislike.
 */
public class FeelType {

    int value;

    public int getValue() {
        return value;
    }
}
