/*
 * Declares an empty public class with no fields or methods.
 */
package com.telviza.softhub;

public class ServerInfoQuery 
{
}
