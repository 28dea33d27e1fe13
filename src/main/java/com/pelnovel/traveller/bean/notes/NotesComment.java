/*
 * Serializable record of like and comment counts, with flags for whether the current user liked or
 * commented.
 */
package com.pelnovel.traveller.bean.notes;

import java.io.Serializable;

public class NotesComment  implements Serializable{

    private int id;
    private int likesCount;
    private int commentsCount;
    private boolean currentUserLike;
    private boolean currentUserComment;
}
