/*
 * Serializable wrapper around a single text string.
 */
package com.pelnovel.traveller.bean.notes;

import java.io.Serializable;

public class Text  implements Serializable{
    private String text;
}
