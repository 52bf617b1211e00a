package com.jalrovel.android.framework.mvvm.commands;

import com.jalrovel.delegates.ICommand;

/**
 * Neither the icon nor the command raises a change event when it is set.
 */
public class CommandWithIconVM<ICONT> extends CommandVM {

	// Properties.
    private ICONT icon;

    private ICommand command;

	/**
	 * The icon associated with this command.
	 * @return The icon associated with this command.
	 */
	public ICONT getIcon() {
		return icon;
	}

	public void setIcon(ICONT icon) {
		this.icon = icon;
	}

	/**
	 * Returns the command to execute.
	 * To be overrided
	 * @return The command to execute.
	 */
	@Override
	public ICommand getCommand() {
		// Stays null until setCommand is called. The factory methods never set it.
		return command;
	}

	/**
	 * Sets the command to exec when clicking this option.
	 * @param command Sets the command to exec when clicking this option.
	 */
	public void setCommand(ICommand command) {
		this.command = command;
	}
}
