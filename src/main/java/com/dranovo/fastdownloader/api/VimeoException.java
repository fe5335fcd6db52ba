package com.dranovo.fastdownloader.api;

/**
 * Checked exception for errors in Vimeo requests, carrying only a message.
 */
public class VimeoException extends Exception {

    /**
     * Default constructor with details about the exception
     *
     * @param detailMessage The message
     */
    public VimeoException(String detailMessage) {
        super(detailMessage);

    }

}
