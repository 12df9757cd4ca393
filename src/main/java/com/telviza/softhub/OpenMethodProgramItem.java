/*
 * Holds a program ID and an extNames string, with setters that simply assign each field.
 */
package com.telviza.softhub;

public class OpenMethodProgramItem
{
	public int    programID;
	public String extNames;

	public void SetProgramID(int value)
	{
		this.programID = value;
	}
	public void SetExtNames(String value)
	{
		this.extNames = value;
	}
}
