package com.ralvanex.game.ad;

/**
 * Еще один видеоменеджер, но пока без него.
 */
public class IronSourceImpl
{
}
