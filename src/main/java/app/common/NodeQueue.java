package app.common;

// A queue of doubly linked nodes.
public final class NodeQueue {
	private ListNode head, tail, back, front, recent;
	
	/**
	 * Links the array in order, with element 0 as head. A null or empty array leaves an empty
	 * queue.
	 */
	public NodeQueue(ListNode[] nodes) {
		if ( nodes == null || nodes.length < 1 ) return;
		head = nodes[0];
		tail = nodes[nodes.length - 1];
		for ( int i = 0; i < nodes.length; i++ ) {
			if ( i < nodes.length - 1 )
				nodes[i].setNext(nodes[i+1]);
			else
				nodes[i].setNext(null);
			if ( i > 0 )
				nodes[i].setPrev(nodes[i-1]);
			else
				nodes[i].setPrev(null);
		}
	}
	
	/**
	 * Moves the head to the end of a chain of removed nodes and returns it. That chain starts at
	 * front and ends at recent. With the queue empty, later calls walk the chain from back and
	 * wrap to front after the last node. A queue that never held a node returns null.
	 */
	public final ListNode obtain() {
		if ( head != null ) {
			if ( head.getNext() != null )
				head.getNext().setPrev(null);
			ListNode newHead = head.getNext();
			head.setNext(null);
			if ( recent != null ) {
				head.setPrev(recent);
				recent.setNext(head);
			}
			recent = head;
			if ( back == null )
				back = head;
			if ( front == null )
				front = head;
			if ( tail == head )
				tail = null;
			ListNode last = head;
			head = newHead;
			return last;
		} else {
			ListNode node = back;
			if ( back == null ) {
				back = this.front;
				node = back;
			}
			if ( back != null )
				back = back.getNext();
			return node;
		}
	}
	
	/**
	 * Unlinks the node from whichever chain holds it, moving back, front and recent off it, then
	 * adds it at the tail.
	 */
	public final void append(ListNode node) {
		if ( node.getPrev() != null )
			node.getPrev().setNext(node.getNext());
		if ( node.getNext() != null )
			node.getNext().setPrev(node.getPrev());
		
		if ( back == node ) { back = node.getNext(); }
		if ( front == node ) { front = node.getNext(); }
		
		if ( recent == node ) {
			recent = node.getPrev();
		}
		
		node.setNext(null);
		
		if ( head == null ) {
			head = node;
			head.setPrev(null);
		}
		
		if ( tail != null ) {
			node.setPrev(tail);
			tail.setNext(node);
		} else {
			node.setPrev(null);
		}
		tail = node;
	}
	
	public final ListNode getFront() {
		return front;
	}
}
