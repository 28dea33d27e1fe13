package com.pelnovel.traveller.bean;

import com.pelnovel.traveller.bean.notes.FeelType;

/**
 * A like or dislike that the signed-in user gave a comment.
 */
public class SocialFeel {

    FeelType type;

    public FeelType getType() {
        return type;
    }
}
