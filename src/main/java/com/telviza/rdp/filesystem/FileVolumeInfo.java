/*
 * Declares an empty public type with no fields or methods.
 */
package com.telviza.rdp.filesystem;

public class FileVolumeInfo {
}
