/*
 * Checked exception type, created with or without a message.
 */
package com.melvonex.taskswitcher.common;

public final class SwitcherException extends Exception
{
	public SwitcherException(){}
	
	public SwitcherException(String message)
	{
		super(message);
	}
}
