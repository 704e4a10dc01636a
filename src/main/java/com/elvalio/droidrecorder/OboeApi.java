/*
 * Enum naming two API choices, AAudio and OpenSLES.
 */
package com.elvalio.droidrecorder;

public enum OboeApi {
    AAudio,
    OpenSLES
}
