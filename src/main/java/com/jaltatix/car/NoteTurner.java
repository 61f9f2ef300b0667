/*
 * Queues notes in a singly linked list behind a sentinel header node and schedules their display
 * on the main view. Callers add notes at the tail and remove them by id; the head, returned by
 * GetCurOrder, is the note to show next. A timer, started with a short or a long delay, fires
 * once, clears itself and posts to the UI thread to show the current head. Showing a note does not
 * dequeue it, so removal stays with the caller.
 */
package com.jaltatix.car;

import com.jaltatix.entity.Note;

import java.util.Timer;
import java.util.TimerTask;

public class NoteTurner {

	/**
	 * The header is a sentinel whose note is null; real notes start at its next node.
	 */
	public NoteListNode m_nodeListHeader;										// head of the pending note list
	public int m_waitOrderNum;													// number of pending notes
	public MainView m_mainView;
	
	public Timer m_timer = null;
	
	public static final int NEXT_ORDER_DELTA_TIME = 1500;
	public static final int NEXT_ORDER_TEXT_DELTA_TIME = 4500;

	public NoteTurner(MainView activity)
	{
		m_waitOrderNum = 0;
		m_nodeListHeader = new NoteListNode(null);
		m_mainView = activity;
	}
	
    /**
     * Walks to the tail on every call, so adding takes time linear in the queue length; duplicate
     * ids are kept.
     */
    public void AddNote(Note order)
    {
    	NoteListNode node = new NoteListNode(order);
    	
    	NoteListNode tempNode = m_nodeListHeader;
    	while (tempNode.next != null)
    	{
    		tempNode = tempNode.next;
    	}
    	tempNode.next = node;
    	m_waitOrderNum++;
    }
    
    /**
     * Unlinks only the first node whose note id matches; if none matches, the list and the count
     * are left unchanged.
     */
    public void RemoveNote(long orderId)
    {
    	NoteListNode tempNode = m_nodeListHeader;
    	
    	while (tempNode.next != null)
    	{
    		NoteListNode nextNode = tempNode.next;
    		if (nextNode.order.id == orderId)
    		{
    			tempNode.next = nextNode.next;
    			m_waitOrderNum--;
    			break;
    		}
    		
    		tempNode = tempNode.next;
    	}
    }
    
    public void Clear()
    {
    	StopNoteTimer();
    	m_nodeListHeader.next = null;
    	m_waitOrderNum = 0;
    }
    
    public void StartNoteTimer()
    {
    	
    	// A timer that is already running is kept, so repeated calls do not push back the pending
    	// display.
    	if (m_timer != null)
    	{
    		return;
    	}
    	StopNoteTimer();
    	m_timer = new Timer();
    	final Timer timer = m_timer;
    	TimerTask timerTask = new TimerTask() {
    		
    		@Override
    		public void run() {
    			// Cancelling its own timer on the first run leaves the 1000 ms period unused, so
    			// each start shows one note. m_timer is cleared only if a newer timer has not
    			// replaced it.
    			timer.cancel();
    			if (m_timer == timer)
    			{
    				m_timer = null;
    			}
        		
    			m_mainView.runOnUiThread(new Runnable(){

    				@Override
    				public void run() {
    					Note curOrder = GetCurOrder();
    					if (curOrder != null)
    					{
    						m_mainView.ShowNextNote(curOrder);
    					}
    				}
    	    	});

    		}
    	};
    	m_timer.schedule(timerTask, NoteTurner.NEXT_ORDER_DELTA_TIME, 1000);
    }
    
    public void StartTextNoteTimer()
    {
    	// Unlike StartNoteTimer, this always replaces a running timer and restarts the wait at
    	// 4500 ms.
    	StopNoteTimer();
    	m_timer = new Timer();
    	final Timer timer = m_timer;
    	TimerTask timerTask = new TimerTask() {
    		
    		@Override
    		public void run() {
    			timer.cancel();
    			if (m_timer == timer)
    			{
    				m_timer = null;
    			}
        		
    			m_mainView.runOnUiThread(new Runnable(){

    				@Override
    				public void run() {
    					Note curOrder = GetCurOrder();
    					if (curOrder != null)
    					{
    						m_mainView.ShowNextNote(curOrder);
    					}
    				}
    	    	});

    		}
    	};
    	m_timer.schedule(timerTask, NoteTurner.NEXT_ORDER_TEXT_DELTA_TIME, 1000);
    }
    
    public void StopNoteTimer()
    {
    	if (m_timer != null)
    	{
    		m_timer.cancel();
    		m_timer = null;
    	}
    }
    
    public boolean GetCanPlayNextNote()
    {
    	return (m_waitOrderNum > 0);
    }
    
    public int GetWaitNoteCount()
    {
    	return m_waitOrderNum;
    }
    
    public boolean GetIsTimerRunning()
    {
    	return (m_timer != null);
    }
    
    public Note GetCurOrder()
    {
    	if (m_nodeListHeader.next != null)
    	{
    		return m_nodeListHeader.next.order;
    	}
    	return null;
    }

	public class NoteListNode
	{
		public NoteListNode next;
		public Note order;
		
		public NoteListNode(Note note)
		{
			order = note;
			next = null;
		}
	}
}
