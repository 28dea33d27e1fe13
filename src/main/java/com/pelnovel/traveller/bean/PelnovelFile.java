package com.pelnovel.traveller.bean;

import java.io.Serializable;

/**
 * An uploaded picture. type is set by the app: 1 is the "add" tile of a picture grid, 2 a picture.
 */
public class PelnovelFile implements Serializable {

    Long id;
    String url;
    String fileDesc;
    int type;

    public PelnovelFile() {
    }

    public PelnovelFile(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public Long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public void setType(int type) {
        this.type = type;
    }
}
