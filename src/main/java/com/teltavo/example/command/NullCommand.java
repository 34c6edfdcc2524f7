/*
 * A Void-context command whose validation hook does nothing and whose execution hook returns true
 * with no other effect.
 */
package com.teltavo.example.command;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;

/**
 * Null command: validates nothing and always executes successfully.
 */
public class NullCommand extends AbstractCommand<Void>{
	public NullCommand(String name, String taskName) {
		// Name and task name pass unchanged to the base constructor.
		super(name, taskName);
	}

	@Override
	protected void validateAbstract(ICommandContext<Void> context) {}

	@Override
	public boolean executeAbstract(ICommandContext<Void> context) {return true;}
}
