/*
 * Declares message storage operations: saving a message, looking one up by a version string, a
 * boolean query keyed by message id, and running a raw SQL string.
 */
package fr.mellaren.mobility.myclsdroiddata.model.dao;

import fr.mellaren.mobility.myclsdroiddata.model.messages.MessageDB;

public interface IDaoMessages {
	
	/**
	 * 
	 * @param msg
	 */
	public void saveMessage(MessageDB msg);
	
	/**
	 * 
	 * @param version
	 * @return
	 */
	public MessageDB getMessageByVersion(String version);
	
	public boolean isMessageDisplay(String msgId);
	
	/**
	 * @param sql
	 */
	public void executeRaw(String sql);
}
