package com.telviza.rdp;

public class RdesktopException extends Exception {
	private static final long serialVersionUID = 1L;

	public RdesktopException(String message) {
		super(message);
	}
}
