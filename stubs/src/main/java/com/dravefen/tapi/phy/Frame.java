// Stand-in for the maker's Terminal API (com.dravefen.tapi): this replacement's own wire format.
package com.dravefen.tapi.phy;

/**
 * One frame on the link: a head line (a request's command, or a reply's status) and a body (XML,
 * text or bytes). On the wire: the head as modified UTF-8 with its length, then the body's length
 * as 4 bytes and the body.
 */
public class Frame {

	private final String head;
	private final byte[] body;

	public Frame(final String head, final byte[] body) {
		this.head = head;
		this.body = body;
	}

	public String getHead() {
		return head;
	}

	public byte[] getBody() {
		return body;
	}
}
