package com.jalrovel.android.framework.mvvm;

import com.jalrovel.android.framework.mvvm.commands.CommandVM;
import com.jalrovel.android.framework.mvvm.events.IPropertyChangedEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple implementation of multiple choices
 * Take note to enable Selectable property on command
 */
public class SelectionGroup {
    /**
     * Selected property name
     */
    public static final String SELECTED_PROPERTY = "selected";
    /**
     * List of child commands
     */
    private final List<CommandVM> selectionGroup = new ArrayList<CommandVM>();

    /**
     * Added selection changed
     */
    private IPropertyChangedEventHandler selectionChanged = new IPropertyChangedEventHandler() {

        @Override
        public void onPropertyChanged(Object sender, String propertyName) {
            // Only "selected" changes raised by a CommandVM count. Other properties and other
            // senders are ignored.
            if (SELECTED_PROPERTY.equals(propertyName)
                    && sender instanceof CommandVM) {
                CommandVM executer = (CommandVM) sender;
                if (executer.getSelected()) {
                    // Remove previous selected
                    for (CommandVM command : selectionGroup) {
                        // Selecting one command deselects every other member, so at most one stays
                        // selected.
                        if (!sender.equals(command)) {
                            command.setSelected(false);
                        }
                    }
                    // This is assigned after the loop. If deselecting the previous command
                    // notifies this handler again, it cannot clear the new selection.
                    selectedCommand = executer;
                } else {
                    // The record is cleared only when the current selection is the command being
                    // deselected.
                    if (selectedCommand == executer)
                        selectedCommand = null;
                }
            }
        }
    };
    /**
     * Selected command
     */
    private CommandVM selectedCommand;

    /**
     * Remove an entry from the group
     *
     * @param command
     */
    public void remove(CommandVM command) {
        // Removing a command that is not a member does nothing.
        if (selectionGroup.contains(command)) {
            command.removePropertyChangedEventHandler(selectionChanged);
            selectionGroup.remove(command);
        }
    }

    /**
     * Add an entry to the group
     *
     * @param command
     */
    public void add(CommandVM command) {
        // The contains check keeps one handler per command, so adding the same command twice is
        // ignored.
        if (!selectionGroup.contains(command)) {
            command.addPropertyChangedEventHandler(selectionChanged);
            selectionGroup.add(command);
        }
    }
    /**
     * Remove selection
     */
    public void unselect() {
    	if (selectedCommand != null) {
    		selectedCommand.setSelected(false);
    	}
    	// This is reset even when nothing was selected.
    	selectedCommand = null;
    }
}
