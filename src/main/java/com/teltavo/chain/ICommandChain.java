package com.teltavo.chain;

import com.teltavo.command.ICommand;

import java.util.List;

/**
 * A command that runs a list of commands in turn.
 */
public interface ICommandChain<P> extends ICommand<P> {

  void addCommand(ICommand<P> command);

  void removeCommand(String name);

  void clearCommands();

  List<ICommand<P>> getCommands();

  /** Allows commands to be added and removed again after execute. */
  void reset();

}
