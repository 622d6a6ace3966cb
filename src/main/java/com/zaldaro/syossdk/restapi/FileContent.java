package com.zaldaro.syossdk.restapi;

/**
 * A file attached to an API call, sent as one multipart part with its name and raw bytes.
 */
public class FileContent {
    private final String name;
    private final byte[] data;

    public FileContent(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public byte[] getData() {
        return data;
    }
}
