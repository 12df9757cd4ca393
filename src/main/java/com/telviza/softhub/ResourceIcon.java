/*
 * Package-private icon record that SHChannel.CreateResourceIcons groups by iconType, writing its
 * imgData to a file.
 */
package com.telviza.softhub;

/**
 * Resource ICON
 */

public class ResourceIcon
{
	int iconType=0;  //1:shortcut,2:program,3:docNode
	int imageId=0;
	int width=0;
	int height=0;
	byte[] imgData=null;
}
