/*
 * Command with an availability check and an action, each taking an untyped parameter.
 */
package com.jalrovel.delegates;

public interface ICommand {
    Boolean canExecute(Object parameter);
    void execute(Object parameter);
}
