/*
 * Pairs an extension name with a program ID, both held in public fields.
 */
package com.telviza.softhub;

public class OpenMethodInfoItem
{
	public String extName;
	public int	  programID;
}
