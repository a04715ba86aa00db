package com.norbevia.CAM_AAA.authentication;

import java.util.Stack;

public class UnrecoverableException extends Exception {

    private Stack captions;
    private Stack messages;

    /**
     * A null caption or message is dropped by the add methods, so either array can start out
     * empty.
     */
    public UnrecoverableException(String theCaption, String theMessage)
    {
        captions = new Stack();
        messages = new Stack();
        addCaption(theCaption);
        addMessage(theMessage);
    }

    /**
	 * Used to Add a caption for this unrecoverable condition. The caption
	 * may be of an unlimited length. A null caption is ignored.
	 * 
	 * @param theCaption Caption for this unrecoverable condition
	 */
    public void addCaption(String theCaption)
    {
        if (theCaption != null)
            captions.add(theCaption);
    }

    /**
	 * Used to get the set of captions for this unrecoverable condition,
	 * ordered from oldest to newest (position 0 in the array is the
	 * earliest added caption and the last position in the array is the most
	 * recently added caption).
	 * @return A String[] containing caption strings -- all of the captions that
	 * were added to this UnrecoverableException
	 */
    public String[] getCaptions()
    {
        String array[] = new String[captions.size()];
        return (String[]) captions.toArray(array);
    }

    /**
	 * Used to add an additional message to those that have been posted already for this 
	 * unrecoverable condition. The message may be of an unlimited length. 
	 * 
	 * @param theMessage Additional message for this unrecoverable condition
	 */
    public void addMessage(String theMessage)
    {
        if (theMessage != null)
            messages.add(theMessage);
    }

    /**
     * Inserts at index 0, so this message comes first from getMessages, ahead of every earlier
     * one.
     */
    public void addMessageOnTop(String theMessage)
    {
        if (theMessage != null)
            messages.insertElementAt(theMessage, 0);
    }

    /**
     * Never null. Messages are oldest first, except those placed in front by addMessageOnTop.
     */
    public String[] getMessages()
    {
        String array[] = new String[messages.size()];
        return (String[]) messages.toArray(array);
    }
}
