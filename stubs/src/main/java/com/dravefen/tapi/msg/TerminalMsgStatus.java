// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi.msg;

/**
 * The status a terminal gives with each reply.
 */
public enum TerminalMsgStatus {
	OK, ERROR
}
