/*
 * Subclasses PokerActivity without adding or overriding any member.
 */
package com.ralvanex.pokerjet;

import com.ralvanex.game.PokerActivity;

public class PokerJet extends PokerActivity
{
}
