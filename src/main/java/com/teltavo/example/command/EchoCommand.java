package com.teltavo.example.command;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;

/**
 * Example command that prints its message when executed.
 * 
 * It uses ICommandContext<Void> as the generic type on AbstractCommand, so the command
 * does not depend on a specific context type.
 */
public class EchoCommand extends AbstractCommand<Void> {

	String msg;
	public EchoCommand(String name, String taskName, String msg) {
		super(name, taskName);
		this.msg = msg;
	}

	@Override
	protected void validateAbstract(ICommandContext<Void> context) {}

	@Override
	public boolean executeAbstract(ICommandContext<Void> context) {
		System.out.println(msg);
		return true;
	}
}
