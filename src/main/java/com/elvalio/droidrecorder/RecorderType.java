/*
 * Lists three recorder kinds that RecorderBuilder chooses between.
 */
package com.elvalio.droidrecorder;

public enum RecorderType {
    Original,
    Native,
    MultiNative
}
