package com.lorritor.module;

/** The answer to a file upload: the name the service keeps the file under. */
public class SendFileResponse {
    /**
     * A string, not a boolean.
     */
    public String success;
    public String filename;
}
