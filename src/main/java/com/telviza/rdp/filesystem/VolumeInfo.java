/*
 * Holds the fixed volume values that queryVolumeInfo reports; the constructor sets serial to 321.
 */
package com.telviza.rdp.filesystem;

public class VolumeInfo {
    public int serial = 0;
    public String label = "myLabel";
    public int blocks = 122333;
    public int bfree = 123;
    public int bsize = 33;
    public String type = "myType";
    
    public VolumeInfo() {
    	serial = 321;
    }
}
