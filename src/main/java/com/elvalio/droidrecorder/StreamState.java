/*
 * Declares a public class with no fields or methods.
 */
package com.elvalio.droidrecorder;

public class StreamState {
}
