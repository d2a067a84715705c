package com.example.lesliecorrea.videoapp.model;

/**
 * One video found on the device: its path.
 */
public class Item {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
