/*
 * Event with public fields carrying a read flag and an id.
 */
package com.melreren.event;

public class ReadEvent implements IEvent {
	public boolean isRead;
	public int id;
	public ReadEvent(boolean isRead,int id) {
		super();
		this.isRead = isRead;
		this.id = id;
	}
	
	
}
