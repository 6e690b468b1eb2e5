/*
 * Empty marker interface; ReadEvent implements it and declares nothing more.
 */
package com.melreren.event;

public interface IEvent {
	
}
