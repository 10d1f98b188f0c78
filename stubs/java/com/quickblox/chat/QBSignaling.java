/*
 * Stand-in for the QuickBlox chat SDK (not served by any registry): a signaling channel of the
 * chat.
 */
package com.quickblox.chat;

public interface QBSignaling {
}
