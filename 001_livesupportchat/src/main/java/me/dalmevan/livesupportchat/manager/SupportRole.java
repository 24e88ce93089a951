/*
 * Names the two sides of a support chat: helped player and helper.
 */
package me.dalmevan.livesupportchat.manager;

public enum SupportRole {

	SUPPORTED,
	SUPPORTER;
}
