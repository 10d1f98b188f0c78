/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): the signaling channel that
 * video calls run over.
 */
package com.quickblox.chat;

public class QBWebRTCSignaling implements QBSignaling {
}
