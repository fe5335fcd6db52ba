/*
 * Enumerates video sources; Vimeo is the only constant declared.
 */
package com.dranovo.fastdownloader.model;

public enum VideoType {
    VIMEO
}
