/*
 * Declares an abstract public base type with no members of its own.
 */
package com.telviza.rdp.filesystem;

public abstract class RdpFile {
}
